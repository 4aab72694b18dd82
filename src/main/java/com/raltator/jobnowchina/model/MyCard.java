/*
 * Serializable bank card record kept in private fields behind getter/setter pairs. Several getters
 * build display text from the stored strings instead of returning them as stored. They mask the
 * card number and the phone, and add a prefix to the mobile.
 */
package com.raltator.jobnowchina.model;

import android.text.TextUtils;

import com.raltator.jobnowchina.util.AccountValidator;

import java.io.Serializable;

public class MyCard implements Serializable {

	/**
	 * Negative constants that no field or method in this class refers to.
	 */
	public static final int ALIPAY = -101;
	public static final int CARDPAY = -102;
	private long id;
	private String cardTpye;
	private String cardHoldName;
	private String identId;
	private String mobile;
	private String bankNum;
	private String bankName;
	private String color;
	private String imgUrl;
	private float onceLimtAmount;
	private float dayLimitAmount;
	private boolean used;

	/**
	 * Selection flag, false until setIsSelected is called.
	 */
	private boolean isSelected = false;


	public MyCard() {
	}


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBankName() {
		return bankName;
	}


	public void setBankName(String bankName) {
		this.bankName = bankName;
	}


	public String getBankNum() {
		return bankNum;
	}


	public void setBankNum(String bankNum) {
		this.bankNum = bankNum;
	}


	public String getCardTpye() {
		return cardTpye;
	}

	public String getCardTypeStr() {
		String str = "";
		// A null or empty cardTpye yields "". Exactly "0001" yields 信用卡, and any other value
		// yields 储蓄卡.
		if (!TextUtils.isEmpty(cardTpye)) {
			if (cardTpye.equals("0001")) {
				str = "信用卡";
			} else {
				str = "储蓄卡";
			}
		}
		return str;
	}

	public void setCardTpye(String cardTpye) {
		this.cardTpye = cardTpye;
	}


	public String getCardHoldName() {
		return cardHoldName;
	}


	public void setCardHoldName(String cardHoldName) {
		this.cardHoldName = cardHoldName;
	}


	public String getIdentId() {
		return identId;
	}


	public void setIdentId(String identId) {
		this.identId = identId;
	}


	public String getMobile() {
		// Adds "00086" unless the value is null, empty or already prefixed, so "12345678901"
		// becomes "0008612345678901" and repeated calls don't stack the prefix. The field itself
		// is not changed.
		if (!TextUtils.isEmpty(mobile) && !mobile.startsWith("00086")) {
			return "00086" + mobile;
		}
		return mobile;
	}

	public String getMobileFormat() {
		String str = "";
		// Reads the raw field, not getMobile, and masks only values that AccountValidator.isMobile
		// accepts: "12345678901" gives "123****8901". Any other value gives "".
		if (!TextUtils.isEmpty(mobile)) {
			if (AccountValidator.isMobile(mobile)) {
				StringBuffer sb = new StringBuffer();
				sb.append(mobile.substring(0, 3)).append("****").
						append(mobile.substring(mobile.length() - 4, mobile.length()));
				str = sb.toString();
			}
		}
		return str;
	}


	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBankNumFormat() {
		String str = bankNum;
		// A value longer than 4 characters shows only its last four, so "1234567890123456" gives
		// "*** **** **** 3456". Shorter, empty or null values are returned unchanged.
		if (!TextUtils.isEmpty(bankNum)) {
			if (bankNum.length() > 4) {
				StringBuffer sb = new StringBuffer();
				sb.append("*** **** **** ").append(bankNum.substring(bankNum.length() - 4, bankNum.length()));
				str = sb.toString();
			}
		}
		return str;
	}

	public String getBankNumEnd4() {
		String str = bankNum;
		// Same length rule as getBankNumFormat, but returns the last four characters without the
		// mask prefix.
		if (!TextUtils.isEmpty(bankNum)) {
			if (bankNum.length() > 4) {
				StringBuffer sb = new StringBuffer();
				str = sb.append(bankNum.substring(bankNum.length() - 4, bankNum.length())).toString();
			}
		}
		return str;
	}


	public boolean isSelected() {
		return isSelected;
	}


	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}


	public float getDayLimitAmount() {
		return dayLimitAmount;
	}


	public void setDayLimitAmount(float dayLimitAmount) {
		this.dayLimitAmount = dayLimitAmount;
	}


	public float getOnceLimtAmount() {
		return onceLimtAmount;
	}


	public void setOnceLimtAmount(float onceLimtAmount) {
		this.onceLimtAmount = onceLimtAmount;
	}


	public boolean isUsed() {
		return used;
	}


	public void setUsed(boolean used) {
		this.used = used;
	}


	public String getColor() {
		return color;
	}


	public void setColor(String color) {
		this.color = color;
	}


	public String getImgUrl() {
		return imgUrl;
	}


	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
