/*
 * A plain value with no logic; fastjson fills it through the public fields and the no-argument
 * constructor.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * One question or answer about a job. Parsed by fastjson from the job's "faqResult", so the
 * fields are named like its keys.
 */
public class FAQ implements Serializable {

	public String content;
	/**
	 * The writer's avatar.
	 */
	public String imageUrl;
	public String userName;

	public FAQ() {
	}
}
