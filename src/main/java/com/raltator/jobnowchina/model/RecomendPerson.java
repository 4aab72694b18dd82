/*
 * Holds one person recommended to a company. fastjson fills it from the JSON pushed over IM, and
 * the time field is then stamped from the stored message. The fields are private, so fastjson
 * reaches them through the setters, and each property name must keep matching its JSON key.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * A person recommended to a company through IM. Parsed by fastjson from the pushed JSON, so the
 * properties are named like its keys.
 */
public class RecomendPerson implements Serializable {

	private long systemUid;
	private String name;
	private String image;
	/**
	 * 1 when the person is authenticated.
	 */
	private int authStatus;
	private int jobCount;
	private long lastLocatedTime;
	private double latitude;
	private double longitude;
	/**
	 * When the recommendation arrived; set from the stored message, not from the JSON.
	 */
	private long time;

	public RecomendPerson() {
	}

	/**
	 * Each getter and setter pair maps one JSON key. The no-argument constructor above lets
	 * fastjson create the object before it calls them.
	 */
	public long getSystemUid() {
		return systemUid;
	}

	public void setSystemUid(long systemUid) {
		this.systemUid = systemUid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}

	public int getJobCount() {
		return jobCount;
	}

	public void setJobCount(int jobCount) {
		this.jobCount = jobCount;
	}

	public long getLastLocatedTime() {
		return lastLocatedTime;
	}

	public void setLastLocatedTime(long lastLocatedTime) {
		this.lastLocatedTime = lastLocatedTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
