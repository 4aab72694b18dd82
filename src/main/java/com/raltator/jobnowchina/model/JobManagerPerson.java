/*
 * A plain public-field holder for one person in the job manager's lists. It mixes server data
 * (ids, codes, labels) with two UI flags, isNew and isSelected, that the screens toggle locally.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * A person attached to one of the company's jobs (applicant or staff), as the job manager lists
 * them.
 */
public class JobManagerPerson implements Serializable {

	public long uid;
	public long taskId;
	/**
	 * Last update, epoch milliseconds.
	 */
	public long time;

	public String name;
	public String avatar;
	/**
	 * Display text (男/女/保密).
	 */
	public String gender;
	/**
	 * Work-state code, e.g. "25" or "00".
	 */
	public String action;
	public String actionDescription;
	public String operateAction;

	public int age;
	public int labelType;
	/**
	 * phase, status and labelType are raw server codes; nothing here gives them meaning.
	 */
	public int phase;
	public int status;

	public boolean canEdit;
	/**
	 * Unseen change (red point).
	 */
	public boolean isNew;
	/**
	 * Selection state in the staff lists.
	 */
	public boolean isSelected;

	public JobManagerPerson() {
	}
}
