/*
 * Groups one page of home results into three lists that start empty, so callers can iterate them
 * without null checks unless a parser sets them to null.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the home list: people, job intents and jobs near the user.
 */
public class HomeMapPerson implements Serializable {

	public List<Person> persons = new ArrayList<Person>();
	public List<JobIntent> jobIntents = new ArrayList<JobIntent>();
	public List<NetPartTimeJob> jobs = new ArrayList<NetPartTimeJob>();

	/**
	 * 1 when there is a next page.
	 */
	public int hasNextPage;

	public HomeMapPerson() {
	}
}
