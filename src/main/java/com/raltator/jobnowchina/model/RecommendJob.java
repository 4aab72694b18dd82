/*
 * Holds one job pushed to the user through IM, for the recommendation and invitation lists: its
 * title, pay, type name and arrival time. The private fields are read and written only through the
 * getters and setters.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * A job pushed to the user through IM, as the recommendation and invitation lists show it.
 */
public class RecommendJob implements Serializable {

	private String title;
	private double salary;
	/**
	 * When it arrived, epoch milliseconds.
	 */
	private long time;
	private String typeName;

	public RecommendJob() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getSalary() {
		return salary;
	}

	public void setSalary(double salary) {
		this.salary = salary;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
