/*
 * Holds one record's status and time, both as raw strings.
 */
package com.raltator.jobnowchina.model;

public class ReportRecord {

	/**
	 * 状态
	 */
	public String status;
	/**
	 * 时间
	 */
	public String time;


}
