/*
 * A plain public-field value for one job intent; the three lists start empty and are filled by the
 * caller, and isActive is a flag taken as given.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One of the person's job intents: wanted job types, advantages and places.
 */
public class MyIntent implements Serializable {

	public long id;
	/**
	 * Creation, epoch milliseconds.
	 */
	public long intentTime;
	public boolean isActive;
	public List<String> jobTypes = new ArrayList<String>();
	public ArrayList<String> myAdvantage = new ArrayList<String>();
	public List<LocationAddress> intentAddress = new ArrayList<LocationAddress>();

	public MyIntent() {
	}
}
