/*
 * Serializable payment request holding the job id, pay type name, card, amount, balance, id list
 * and token. getPayTypeEnum turns the stored type string into a PAYTYPE.
 */
package com.raltator.jobnowchina.model;

import android.text.TextUtils;

import java.io.Serializable;

public class PayParam implements Serializable {

	private long jobId;
	private String payType;
	public MyCard card;
	/**
	 * Amount and balance start at zero, so getTransAmount is non-null unless setTransAmount(null)
	 * has been called.
	 */
	private Double transAmount = 0d;
	private double mBalance = 0;
	private String ids = "";
	public String payToken = "";

	private int number = 0;

	public static enum PAYTYPE {

		NONE("NONE"), NEWCARD("NEWCARD"), PAYDEPO("PAYDEPO"), PAYDEPOSIT("PAYDEPOSIT"), HASPAYDEPOSIT("HASPAYDEPOSIT"),
		PAYFOR("PAYFOR"), PAYFORJOB("PAYFORJOB"), HASPAYFORJOB("HASPAYFORJOB");
		private String mValue;

		PAYTYPE(String value) {
			this.mValue = value;
		}

	}

	public PAYTYPE getPayTypeEnum() {
		PAYTYPE en = PAYTYPE.NONE;
		// A null or empty payType gives NONE. Otherwise valueOf needs an exact, case-sensitive
		// constant name and throws IllegalArgumentException for anything else, such as
		// "paydeposit".
		if (!TextUtils.isEmpty(payType)) {
			en = PAYTYPE.valueOf(payType);
		}
		return en;
	}

	public long getJobId() {
		return jobId;
	}


	public void setJobId(long jobId) {
		this.jobId = jobId;
	}


	public Double getTransAmount() {
		return transAmount;
	}


	public void setTransAmount(Double transAmount) {
		this.transAmount = transAmount;
	}


	public double getmBalance() {
		return mBalance;
	}


	public void setmBalance(double mBalance) {
		this.mBalance = mBalance;
	}


	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getIds() {
		return ids;
	}


	public void setIds(String ids) {
		this.ids = ids;
	}


	public String getPayType() {
		return payType;
	}


	public void setPayType(String payType) {
		this.payType = payType;
	}

}
