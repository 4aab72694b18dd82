/*
 * A plain public-field holder for one resume certificate; nothing here keeps time and timeStr in
 * step.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * 证书: one certificate of a resume.
 */
public class Cert implements Serializable {

	public int id;
	public String name;
	/**
	 * When it was obtained, epoch milliseconds; timeStr is its "yyyy-MM" text.
	 */
	public long time;
	public String timeStr;

	public Cert() {
	}
}
