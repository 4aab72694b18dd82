/*
 * Plain record of one part-time job on a resume: employer, duties and the start month, kept both
 * as a timestamp and as text.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * 兼职经历: one part-time job of a resume.
 */
public class PartTimeJobInfo implements Serializable {

	public int id;
	public String company;
	public String jobContent;
	/**
	 * Epoch milliseconds; timeStr is its "yyyy-MM" text.
	 */
	public long time;
	public String timeStr;

	public PartTimeJobInfo() {
	}
}
