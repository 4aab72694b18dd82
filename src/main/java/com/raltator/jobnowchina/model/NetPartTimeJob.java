/*
 * Extends QuickJob with the publisher, FAQs, enrolled avatars, counters and the requirement fields
 * the job screens show. Two derived checks read these fields: isLikeClicked tests the like flag,
 * and isNetWorkJob decides whether the job is a network part-time job. isNetWorkJob needs App's
 * instance only for its label fallback and answers false when that instance is absent.
 */
package com.raltator.jobnowchina.model;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A job as the server lists and details it (part-time, quick or network job). QuickJob holds the
 * stored columns; this class adds what the job screens show on top of them.
 */
public class NetPartTimeJob extends QuickJob implements Serializable {

	/**
	 * typeId of a network part-time job: the fixed parent tag the posting screens give such jobs.
	 */
	public static final String NETWORK_JOB_TYPE_ID = "10001";

	/**
	 * 发布者，列表和详情接口里附带
	 */
	public User user;

	/**
	 * 职位问答
	 */
	public List<FAQ> FAQList = new ArrayList<FAQ>();

	/**
	 * 已报名者的头像URL
	 */
	public List<String> enrolledList = new ArrayList<String>();

	public String groupName;
	public String groupNo;
	public String operateAction;
	public long additionalJobId;

	/**
	 * closeType, highLight and labelType are server codes; nothing here gives them meaning.
	 */
	public int closeType;
	public int highLight;
	public int labelType;
	public int likeCount;
	public int readCount;
	/**
	 * 1 when the current user has liked the job.
	 */
	public int isClickedLike;

	/**
	 * Selection state in the pick-a-job lists.
	 */
	public boolean isChecked;

	/**
	 * 性别要求：0 不限，1 男，2 女
	 */
	private int gender;
	private int minAge;
	/**
	 * 0 means no upper limit.
	 */
	private int maxAge;
	/**
	 * 身份要求, comma-separated
	 */
	private String identity;
	/**
	 * 是否置顶
	 */
	private boolean top;
	private String action;
	private String actionStr;
	private String contactEmail;

	public NetPartTimeJob() {
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * The text of the gender requirement: 1 male, 2 female, anything else the secrecy text.
	 */
	public String getGenderText() {
		// Converts the int to its decimal string, so 1 becomes "1", before the lookup; the text
		// itself comes from AppUtils.getGenderText.
		return AppUtils.getGenderText(String.valueOf(gender));
	}

	public int getMinAge() {
		return minAge;
	}

	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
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

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public boolean isLikeClicked() {
		// Only exactly 1 counts as liked; 0 or any other value reads as not liked.
		return isClickedLike == 1;
	}

	/**
	 * A network part-time job: its type id is the network-job tag (10001) or its type name is the
	 * network-job label (R.string.job_net).
	 */
	public boolean isNetWorkJob() {
		// The id test runs first and needs no Context, so a job whose typeId is "10001" is
		// recognized even when App has no instance.
		if (NETWORK_JOB_TYPE_ID.equals(getTypeId())) {
			return true;
		}
		String typeName = getType();
		// With no type name or no App instance there is nothing to compare, so the label test
		// answers false instead of dereferencing null.
		if (typeName == null || typeName.length() == 0 || App.getInstance() == null) {
			return false;
		}
		// An exact, case-sensitive match against the localized label, so the result depends on the
		// app's current language resources.
		return typeName.equals(App.getInstance().getString(R.string.job_net));
	}
}
