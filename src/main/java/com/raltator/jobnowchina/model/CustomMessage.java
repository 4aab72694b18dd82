/*
 * Stores one pushed custom IM message as a LitePal row tied to a user. The type code and raw JSON
 * content are kept exactly as given, and the caller sets the arrival time.
 */
package com.raltator.jobnowchina.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A recommendation or invitation pushed through IM, kept through LitePal for the user who was
 * logged in when it arrived (column userId). customType: 1 job recommendation, 2 intent
 * recommendation, 3 job invitation; content is the pushed JSON.
 */
public class CustomMessage extends DataSupport implements Serializable {

	/**
	 * The current user's id when the message is created (the screens query by it); a stored row
	 * overwrites it when loaded.
	 */
	private long userId = User.getUser().getCurUid();
	private int customType;
	private String content;
	/**
	 * Arrival, epoch milliseconds.
	 */
	private long time;

	/**
	 * LitePal builds rows through the no-argument constructor, and the userId initializer runs on
	 * every construction. User.getUser() must therefore be usable whenever a CustomMessage is
	 * created, including when LitePal loads one.
	 */
	public CustomMessage() {
	}

	public void setCustomType(int customType) {
		this.customType = customType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
