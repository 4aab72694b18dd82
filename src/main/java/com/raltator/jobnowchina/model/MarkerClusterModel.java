/*
 * A plain public-field value for one map point: a count above 1 marks a cluster, and for a single
 * point type says which of job, person or intent is filled.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * One point of the home map: a single job, person or job intent, or a cluster of count of them.
 */
public class MarkerClusterModel implements Serializable {

	public long id;

	/**
	 * How many items the point stands for; 1 is a single item.
	 */
	public int count;

	/**
	 * 1 job, 2 person, 3 job intent
	 */
	public int type;

	/**
	 * Coordinates of the point, in degrees as doubles.
	 */
	public double latitude;
	public double longitude;
	public String image;

	/**
	 * The single item of a count-1 point, by type; null otherwise.
	 */
	public NetPartTimeJob job;
	public Person person;
	public JobIntent intent;

	public MarkerClusterModel() {
	}
}
