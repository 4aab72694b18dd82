/*
 * Extends RecommendJob with a job id and a separate invitation id.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * A job invitation: the invited job plus the invitation's own id, which agree and refuse send.
 */
public class InviteJob extends RecommendJob implements Serializable {

	/**
	 * The job's id.
	 */
	private long id;
	/**
	 * Kept apart from id; passing the job id where the invitation id is expected would point at
	 * the wrong record.
	 */
	private long inviteId;

	public InviteJob() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getInviteId() {
		return inviteId;
	}

	public void setInviteId(long inviteId) {
		this.inviteId = inviteId;
	}
}
