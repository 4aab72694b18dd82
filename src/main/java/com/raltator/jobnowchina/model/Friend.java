/*
 * Stores one contact row through LitePal and serializes it for the screens. Together, type and
 * status decide whether a row is a friend, a pending request or a job account, and alpha gives the
 * letter it is indexed under. tmpAgree lets a request accepted on this device show as accepted
 * until the next server load replaces the row.
 */
package com.raltator.jobnowchina.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A contact: a friend (type 1, status 2), a friend request (type 1, other status) or a job
 * account (other types). Stored through LitePal.
 */
public class Friend extends DataSupport implements Serializable {

	/**
	 * The server's id of the relation. As a LitePal model, a stored Friend's id mirrors its row id.
	 */
	private int id;
	/**
	 * The other user's id, kept apart from id, which identifies the relation rather than the
	 * person.
	 */
	private long friendId;
	private String name;
	private String avatar;
	/**
	 * 1 person (员工); other values are job accounts.
	 */
	private int type;
	/**
	 * 2 friends; other values are pending requests.
	 */
	private int status;
	/**
	 * Index letter of the name.
	 */
	private char alpha;
	/**
	 * A request accepted on this device and not yet reloaded from the server.
	 */
	private boolean tmpAgree;

	/**
	 * LitePal builds stored rows through this no-argument constructor.
	 */
	public Friend() {
	}

	/**
	 * id has only a setter here, so code that needs the relation id must take it from the stored
	 * row.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public char getAlpha() {
		return alpha;
	}

	public void setAlpha(char alpha) {
		this.alpha = alpha;
	}

	public boolean isTmpAgree() {
		return tmpAgree;
	}

	public void setTmpAgree(boolean tmpAgree) {
		this.tmpAgree = tmpAgree;
	}
}
