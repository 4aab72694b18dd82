/*
 * Holds one authentication record as the server sends it. It turns the raw status text into a
 * User.AuthStatus and masks the corporation's name and ID number for display. Plain getters and
 * setters carry the fields, while getAuthStatus and the two Str getters compute their results on
 * each call without changing any state.
 */
package com.raltator.jobnowchina.model;

import android.text.TextUtils;

import com.raltator.jobnowchina.util.DisplayUtils;

import java.io.Serializable;

/**
 * One authentication record (person or company) and its review state.
 */
public class AuthStatusModel implements Serializable {

	private int id;
	/**
	 * 0 company, 1 person (for company accounts).
	 */
	private int authType;
	/**
	 * The ID number or the company's registration number.
	 */
	private String code;
	private String name;
	/**
	 * CREATED, SUCCESS, PASSED, FAILD ... as the server sends it.
	 */
	private String status;
	private String reason;
	private String enterpriseCorporation;
	private String enterpriseIDNumber;
	/**
	 * Last update, epoch milliseconds.
	 */
	private long datetime;

	public AuthStatusModel() {
	}

	/**
	 * The status as User.AuthStatus; the server's "FAILD" is FAILED, and empty or unknown text is
	 * NONE.
	 */
	public User.AuthStatus getAuthStatus() {
		// Checked first so valueOf never gets null or an empty string; valueOf(null) throws a
		// NullPointerException, which the catch below does not handle.
		if (TextUtils.isEmpty(status)) {
			return User.AuthStatus.NONE;
		}
		// The server's spelling is mapped to FAILED by hand before the general name lookup.
		if ("FAILD".equals(status)) {
			return User.AuthStatus.FAILED;
		}
		try {
			// valueOf needs an exact, case-sensitive constant name: "PASSED" maps only if
			// User.AuthStatus declares PASSED, and "passed" or any unknown text throws and falls
			// through to NONE.
			return User.AuthStatus.valueOf(status);
		} catch (IllegalArgumentException e) {
			return User.AuthStatus.NONE;
		}
	}

	/**
	 * The corporation's name with its first character hidden, e.g. "*三" for "张三"; "*" when
	 * empty.
	 */
	public String getEnterpriseCorporationStr() {
		// substring(1) drops only the first character, so a one-character name becomes just "*",
		// and the rest of a longer name stays visible.
		return TextUtils.isEmpty(enterpriseCorporation) ? "*" : "*" + enterpriseCorporation.substring(1);
	}

	/**
	 * The corporation's ID number with its middle hidden.
	 */
	public String getEnterpriseIDNumberStr() {
		// How the number is masked, and what happens on null, is left to
		// DisplayUtils.formatIdNumber.
		return DisplayUtils.formatIdNumber(enterpriseIDNumber);
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setEnterpriseCorporation(String enterpriseCorporation) {
		this.enterpriseCorporation = enterpriseCorporation;
	}

	public void setEnterpriseIDNumber(String enterpriseIDNumber) {
		this.enterpriseIDNumber = enterpriseIDNumber;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}
}
