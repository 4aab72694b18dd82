/*
 * Holds the signed-in user's profile, role, authentication and chat fields behind one cached
 * instance. getUser lazily parses the "_user" preference as JSON, falling back to an empty User,
 * and save writes the whole object back under the same key. logout nulls the token, clears fields,
 * saves, then signs out of IMManager. The current uid is stored separately under "_userId". Role
 * checks combine the numeric role with the versionRole string resource.
 */
package com.raltator.jobnowchina.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.imkit.IMManager;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.util.PreferenceUtil;

import java.io.Serializable;

public class User implements Serializable {
	public static final int ROLE_PERSON = 1;
	public static final int ROLE_COMPANY = 2;

	/**
	 * Constant names equal the strings kept in hasAuthorized; getAuthStatus converts back with
	 * valueOf.
	 */
	public static enum AuthStatus {
		NONE("NONE"),
		CREATED("CREATED"),
		SUBMITTED("SUBMITTED"),
		SUCCESS("SUCCESS"),
		FAILED("FAILED"),
		PASSED("PASSED"),
		NOTPASS("NOTPASS");

		private String mValue;

		AuthStatus(String value) {
			mValue = value;
		}
	}

	private static final long serialVersionUID = -3073676315323330577L;

	@Override
	public boolean equals(Object object) {
		return super.equals(object);
	}

	/**
	 * Process-wide cache. Once set, it is returned without rereading preferences, so edits must go
	 * through this instance and save() to persist.
	 */
	private static User s_user = null;

	public static User getUser() {
		if (s_user == null) {
			User u = Jser.parseJson(PreferenceUtil.getPreferences().getString("_user", "{}"), User.class);
			if (u == null) {
				u = new User();
			}
			s_user = u;
		}
		return s_user;
	}

	/**
	 * Drops the "00086" prefix for display. Company accounts lose it only when they start with it.
	 * Any other account longer than five characters always loses its first five, whatever they
	 * are.
	 */
	public String simpleAccount() {
		if (isCompnay()) {
			String prefix = "00086";
			return account.startsWith(prefix)
					&& account.length() > prefix.length() ? account.substring(prefix.length()) : account;
		} else {
			String prefix = "00086";
			return account.length() > prefix.length() ? account.substring(prefix.length()) : account;
		}
	}

	/**
	 * An empty value is written back as NONE. A string that is not an exact constant name makes
	 * valueOf throw and maps to NONE; for example, lower-case "passed" gives NONE.
	 */
	public AuthStatus getAuthStatus() {
		Logger.debug("", "auth status = " + hasAuthorized);
		AuthStatus status;
		try {
			if (TextUtils.isEmpty(this.hasAuthorized)){
				hasAuthorized = AuthStatus.NONE.mValue;
			}
			status = AuthStatus.valueOf(this.hasAuthorized);

		} catch (Exception e) {
			status = AuthStatus.NONE;
		}
		return status;
	}

	/**
	 * True for role 2 or for every user in a business build, so in that build a person-role user
	 * also counts as a company.
	 */
	public boolean isCompnay() {
		return this.role == ROLE_COMPANY || isBusinessVersion();
	}

	/** A person whose identity, as the profile sets it, is a student. */
	public boolean isStudent() {
		return "在校学生".equals(identity);
	}

	/** Real-name authentication has passed. */
	public boolean isPassed() {
		return getAuthStatus() == AuthStatus.PASSED;
	}

	/**
	 * In a customer build every user counts as a person. After clear() sets role to 0, both this
	 * and isCompnay are false unless the build role matches.
	 */
	public boolean isPerson() {
		return this.role == ROLE_PERSON || isCustomerVersion();
	}

	public long uid;
	/**
	 * A non-positive uid is reloaded from "_userId" on each call; Long.parseLong throws
	 * NumberFormatException if the stored text is not a number.
	 */
	public long getCurUid() {
		if (this.uid > 0){}else {
			this.uid = Long.parseLong(PreferenceUtil.getString("_userId", "0"));
		}
		return this.uid;
	}

	public int role = 1;
	public String account = "";
	public String username = "";
	public String nickname = "";
	public String avatar;
	public String birthday;
	public String fullName;
	public String gender;
	public String authedName;
	public String identity;

	public int vip;
	public boolean isOnline;

	public double latitude = 0;
	public double longitude = 0;
	public String introduction;
	public boolean hasCompleteInfo;
	public int resumeProgress;

	public String token;
	public String hasAuthorized = "";
	public boolean hasBindedCard;
	public boolean hasSetTransactionPwd;


	public String chatAcc;
	public String chatSig;
	public String chatAppId;
	public String chatAccountType;

	public void save() {
		SharedPreferences.Editor editor = PreferenceUtil.getPreferences().edit();
		String v = Jser.toJson(this);
		editor.putString("_user", v);
		// commit writes synchronously, so the preference is updated before save returns.
		editor.commit();
	}

	/**
	 * Not every field is reset: nickname, identity, authedName, vip, introduction and token keep
	 * their values here.
	 */
	private void clear() {
		this.uid = 0L;
		this.role = 0;
		this.gender = "";
		this.account = "";
		this.avatar = "";
		this.birthday = "";
		this.fullName = "";
		this.username = "";
		this.latitude = 0;
		this.longitude = 0;
		this.hasAuthorized = "";
		this.hasBindedCard = false;
		this.hasSetTransactionPwd = false;
		this.isOnline = false;
		this.hasCompleteInfo = false;
		this.resumeProgress = 0;

		this.chatAcc = "";
		this.chatSig = "";
		this.chatAppId = "";
		this.chatAccountType = "";
	}

	public static boolean isBusinessVersion() {
		return App.getInstance().getResources().getString(R.string.versionRole).equalsIgnoreCase("business");
	}

	public static boolean isCustomerVersion() {
		return App.getInstance().getResources().getString(R.string.versionRole).equalsIgnoreCase("customer");
	}

	public static boolean isLogined() {
		User u = getUser();
		if ((u != null) && (u.token != null) && (u.token.length() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	public static void logout() {
		User u = getUser();
		// The token is nulled here because clear() leaves it, and isLogined depends on it.
		u.token = null;
		u.clear();
		u.save();
		IMManager.getInstance().logout2();
	}

	/**
	 * Writes only the preference; the in-memory uid is not updated, so getCurUid keeps returning
	 * an earlier positive uid.
	 */
	public void saveCurUid(long userId) {
		PreferenceUtil.putString("_userId", String.valueOf(userId));
	}

	/**
	 * Maps a server status label to a stored enum name and saves at once. Empty maps to NONE, and
	 * any unrecognised label maps to FAILED.
	 */
	public void updateAuthStatusByText(String status) {
		if(TextUtils.isEmpty(status)) hasAuthorized = AuthStatus.NONE.mValue;
		else if("已认证".equals(status)) hasAuthorized = AuthStatus.PASSED.mValue;
		else if("认证中".equals(status)) hasAuthorized = AuthStatus.SUBMITTED.mValue;
		else if("未认证".equals(status)) hasAuthorized = AuthStatus.NONE.mValue;
		else if("认证失败".equals(status)) hasAuthorized = AuthStatus.NOTPASS.mValue;
		else hasAuthorized = AuthStatus.FAILED.mValue;
		save();
	}
}
