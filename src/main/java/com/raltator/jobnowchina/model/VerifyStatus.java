/*
 * Holds one review record of a posted job: its status, reason, detail and time text.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * One review record of a posted job.
 */
public class VerifyStatus implements Serializable {

	public String reason;
	public String reasonDetail;
	public String status;
	/**
	 * "yyyy-MM-dd HH:mm" text.
	 */
	public String time;

	public VerifyStatus() {
	}
}
