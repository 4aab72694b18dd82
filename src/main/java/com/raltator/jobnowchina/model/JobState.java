/*
 * Holds one step of a job's history as a bean: who it concerns, which phase and action, a
 * description whose images and tags are packed into comma-separated strings, a creation time and a
 * score. id, employeeName, phase and action have setters but no getters, so only the remaining
 * fields can be read back from this object.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * One step of a job's work history (applied, working, evaluated ...), shown by StateView.
 */
public class JobState implements Serializable {

	private long id;
	private String employeeName;
	private String phase;
	/**
	 * action is the raw code and actionStr its display text; only actionStr has a getter.
	 */
	private String action;
	private String actionStr;
	private String stuffDescription;
	/**
	 * Comma-separated image URLs.
	 */
	private String stuffImages;
	/**
	 * Comma-separated tag names.
	 */
	private String tagNames;
	private long createTime;
	/**
	 * The score as the server sends it; 0 is also the default when nothing is set, so the two
	 * cases cannot be told apart here.
	 */
	private int score;

	public JobState() {
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionStr() {
		return actionStr;
	}

	public void setActionStr(String actionStr) {
		this.actionStr = actionStr;
	}

	public String getStuffDescription() {
		return stuffDescription;
	}

	public void setStuffDescription(String stuffDescription) {
		this.stuffDescription = stuffDescription;
	}

	public String getStuffImages() {
		return stuffImages;
	}

	public void setStuffImages(String stuffImages) {
		this.stuffImages = stuffImages;
	}

	public String getTagNames() {
		return tagNames;
	}

	public void setTagNames(String tagNames) {
		this.tagNames = tagNames;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
