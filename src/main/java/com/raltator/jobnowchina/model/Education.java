/*
 * A plain public-field holder for one resume education entry; startTime and endTime are epoch
 * values, while duration and index are display data that callers must keep in step with them.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * 学历: one education entry of a resume.
 */
public class Education implements Serializable {

	public int id;
	/**
	 * 专业
	 */
	public String professional;
	/**
	 * 学历 (高中, 专科, 本科 ...)
	 */
	public String education;
	public String school;
	/**
	 * Epoch milliseconds; duration is the range as text.
	 */
	public long startTime;
	public long endTime;
	public String duration;
	/**
	 * Position of education in the reversed R.array.education list, -1 if not in it.
	 */
	public int index;

	public Education() {
	}
}
