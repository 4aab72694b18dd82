/*
 * A plain public-field holder for one resume full-time job; startTime and endTime are epoch
 * values, and timeStr is their text, which callers keep in step.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * 全职经历: one full-time job of a resume.
 */
public class FullJobInfo implements Serializable {

	public int id;
	/**
	 * 职位
	 */
	public String duty;
	public String company;
	public String jobContent;
	public String department;
	/**
	 * Epoch milliseconds; timeStr is the range as text.
	 */
	public long startTime;
	public long endTime;
	public String timeStr;

	public FullJobInfo() {
	}
}
