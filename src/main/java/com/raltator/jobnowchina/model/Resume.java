/*
 * Gathers what the resume screens display about one person: profile fields, a gender already
 * turned into display text, and one list per resume section. Every list field is created when the
 * object is built, so a fresh Resume reads as empty sections rather than nulls. Code that replaces
 * a list must keep that rule.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A person's full resume as the resume screens show it. Every list starts empty: the parser adds
 * to them and the screens read them without a null check.
 */
public class Resume implements Serializable {

	public String avatar;
	public String name;
	public String lastLocation;
	/**
	 * Display text (男/女/保密), not the server's code.
	 */
	public String gender;
	public String mobileNo;
	public String introduction;
	public String videoUrl;
	public int age;
	public int vip;
	public boolean isAuthed;

	/**
	 * 自我评价
	 */
	public ArrayList<String> selfCommentList = new ArrayList<String>();

	/**
	 * 照片URL
	 */
	public ArrayList<String> images = new ArrayList<String>();

	/**
	 * 求职意向 (industry tags), and their names in intents.
	 */
	public List<Tag> intentTags = new ArrayList<Tag>();
	public List<String> intents = new ArrayList<String>();

	/**
	 * 专业技能
	 */
	public List<String> skills = new ArrayList<String>();

	/**
	 * One list per remaining resume section, each empty until entries are added.
	 */
	public List<FullJobInfo> fullTimeJobs = new ArrayList<FullJobInfo>();
	public List<PartTimeJobInfo> partTimeJobs = new ArrayList<PartTimeJobInfo>();
	public List<Cert> certs = new ArrayList<Cert>();
	public List<Education> educations = new ArrayList<Education>();

	/**
	 * 平台兼职记录: jobs finished through the app.
	 */
	public List<NetPartTimeJob> platforms = new ArrayList<NetPartTimeJob>();

	public Resume() {
	}
}
