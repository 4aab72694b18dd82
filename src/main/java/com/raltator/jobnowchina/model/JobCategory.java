/*
 * A plain public-field value for one job category on the intent screen: its id and name, whether
 * the person picked it, and the tags chosen under it.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A job category of the job-intent screen, with the tags the person picked under it.
 */
public class JobCategory implements Serializable {

	public int id;
	public String name;
	/**
	 * The person has chosen this category.
	 */
	public boolean isSelected;

	/**
	 * Starts empty; the screen clears and refills it.
	 */
	public ArrayList<Tag> selectedTags = new ArrayList<Tag>();

	public JobCategory() {
	}
}
