/*
 * A plain display holder for one sent invitation; time and action are already text, so no
 * formatting happens here.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * An invitation a company sent for a job, with the invited person and its state as display text.
 */
public class JobInvitation implements Serializable {

	public String avatar;
	public String name;
	public String time;
	/**
	 * 邀请中, 已同意, 已拒绝, or the server's text.
	 */
	public String action;

	public JobInvitation() {
	}
}
