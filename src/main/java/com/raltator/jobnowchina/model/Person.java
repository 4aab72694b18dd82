/*
 * Serializable user profile held in public mutable fields, with auth constants and two helpers.
 * getGender maps the gender code to a string resource, and getEvaluationsString joins the
 * evaluations list.
 */
package com.raltator.jobnowchina.model;

import com.raltator.jobnowchina.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Person implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the computed default from changing when fields change, so
	 * instances serialized earlier stay readable.
	 */
	private static final long serialVersionUID = -2374559803212008245L;

	public long uid;
	public String nickName;
	public String toAccount;
	public float score;

	public String lastLocation;
	public String lastOnlineTimeStr;
	/**
	 * 上次在线时间
	 */
	public long lastOnlineTime;
	public String avatar;

	public char alpha;
	/**
	 * Defaults to "", so getGender reaches the catch and returns secrecy until a code is set.
	 */
	public String gender = "";
	public int age;
	public String birthday;
	public long l_birthday;
	public String identity;
	public String fullName;
	public int isCompleted;
	public String introduction;
	public String evaluation;
	public double longi;
	public double lati;
	public int workAge;
	public String city;
	public String province;
	public boolean isFriend;
	public String contactPhone;
	public List<String> evaluations = new ArrayList<>();

	/**
	 * 是否被邀请 true:是 false:否
	 */
	public boolean hasInvited;

	/**
	 * 是否可以查看他发布的职位 true:可以 false:不可以
	 */
	public boolean accessJob;

	/**
	 * 是否可以查看简历 true:可以 false:不可以
	 */
	public boolean accessResume;

	public static final int AUTH_NOT_PASSED = 0;
	public static final int AUTH_PASSED = 1;
	public static final String NOT_AUTH = "未认证";
	public static final String AUTHING = "认证中";
	public static final String AUTHED = "已认证";
	public int authStatus;
	public String authInfo;

	public int currentRole;
	public int commentNum;
	public int commentGoodRate;
	public float commentScore;
	public int jobRelease;
	public int jobParticipant;

	public int getGender() {
		try {
			// Only "1" and "2" map to male and female. Other numbers and non-numeric text,
			// including null, fall through to secrecy.
			int sex = Integer.parseInt(gender);
			if (sex == 2) {
				return R.string.gender_female;
			} else if (sex == 1) {
				return R.string.gender_male;
			}
		} catch (Exception e) {
		}
		return R.string.secrecy;
	}

	public float sallary;

	public List<String> photos = new ArrayList<String>();

	public String getEvaluationsString() {
		String val = "";
		// Appends each entry plus a comma, then drops the final comma: ["a", "b"] gives "a,b", and
		// an empty list gives "".
		for (int i = 0; i < evaluations.size(); i++) {
			String v = evaluations.get(i);
			val = val + v;
			val = val + ",";
		}
		if (val.length() > 0) {
			val = val.substring(0, val.length() - 1);
		}
		return val;
	}

	/**
	 * 会员级别
	 */
	public int vip;

	public int transactionNum;

	public int roleType = 0;


}
