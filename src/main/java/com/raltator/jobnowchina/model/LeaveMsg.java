/*
 * A plain holder with no logic; fastjson fills it through the no-argument constructor and public
 * fields.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * A company's standing message for a job, shown at the top of a chat. Parsed by fastjson, so the
 * fields are named like the JSON keys.
 */
public class LeaveMsg implements Serializable {

	public String content;
	/**
	 * The job's title.
	 */
	public String title;
	public long jobId;

	public LeaveMsg() {
	}
}
