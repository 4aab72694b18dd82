/*
 * Caches one group-chat member as a LitePal row scoped by groupAccount, holding the server uid,
 * the member's IM account, display name, avatar and role. toAccount and groupAccount have setters
 * but no getters.
 */
package com.raltator.jobnowchina.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A member of a group chat, stored through LitePal per group (column groupAccount) so messages
 * can show the sender's name and avatar.
 */
public class GroupMember extends DataSupport implements Serializable {

	private long uid;
	private String avatar;
	private String fullName;
	/**
	 * The member's IM account.
	 */
	private String toAccount;
	/**
	 * The group's IM account.
	 */
	private String groupAccount;
	/**
	 * A role code as the server sends it; this class gives it no meaning.
	 */
	private int currentRole;

	/**
	 * LitePal needs this no-argument constructor to build rows it loads.
	 */
	public GroupMember() {
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setToAccount(String toAccount) {
		this.toAccount = toAccount;
	}

	public void setGroupAccount(String groupAccount) {
		this.groupAccount = groupAccount;
	}

	public int getCurrentRole() {
		return currentRole;
	}

	public void setCurrentRole(int currentRole) {
		this.currentRole = currentRole;
	}
}
