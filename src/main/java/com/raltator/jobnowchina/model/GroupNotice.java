/*
 * Carries one group notice as a plain bean: its id, the job it belongs to, creation and update
 * times, the text, and a comma-separated image list that callers split themselves.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * A notice posted to a job's group chat.
 */
public class GroupNotice implements Serializable {

	private long id;
	private long jobId;
	private long createTime;
	private long updateTime;
	private String notice;
	/**
	 * Comma-separated image URLs.
	 */
	private String imgs;

	public GroupNotice() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	/**
	 * createTime and updateTime have setters only, so they can be filled from the server but not
	 * read back from this object.
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
}
