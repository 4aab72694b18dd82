/*
 * Stores one chat-list row through LitePal and lazily opens the matching IM conversation for it.
 * The row's type and toAccount decide which conversation getConversation opens, so both setters
 * drop the cached one and the next call reopens it with the new values. noDisturb is exposed under
 * two property names that share one field, so reading or writing either name affects the same
 * value.
 */
package com.raltator.jobnowchina.model;

import com.raltator.jobnowchina.imkit.IMConversation;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * One row of the chat list: a person or group chat, or one of the fixed rows (system messages
 * -1, recommendations -2, invitations -3, job accounts -4, the header -10). Stored through LitePal
 * per user (column userId).
 */
public class MessageListItem extends DataSupport implements Serializable {

	/** The user whose list this row belongs to. */
	private long userId;
	private long chatId;
	private long objectId;
	private long groupId;
	private long toUID;
	private long ownerUid;
	/**
	 * The numeric counterpart of the time text; it has only a setter here.
	 */
	private long timeLong;

	/**
	 * 2 group chat; negative values are the fixed rows listed above.
	 */
	private int type;
	private int objectType;
	private int unreadNum;
	/**
	 * 1 when do-not-disturb is on. Read and written as noDisturb and as isNoDisturb.
	 */
	private int noDisturb;

	private String announcement;
	private String avatar;
	private String title;
	/**
	 * The IM account (person) or group id of the conversation.
	 */
	private String toAccount;
	/**
	 * The last message's text and time.
	 */
	private String msg;
	private String time;

	/**
	 * Opened on first use; not stored, not serialized.
	 */
	private transient IMConversation conversation;

	public MessageListItem() {
	}

	/**
	 * The IM conversation of this row: a group conversation for type 2, one-to-one otherwise,
	 * both on toAccount.
	 */
	public IMConversation getConversation() {
		// The conversation is opened at most once per object, until setType or setToAccount clears
		// it. Because the field is transient, a deserialized copy starts with null and reopens it
		// here.
		if (conversation == null) {
			// Only type 2 opens a group conversation. Every other type, including the negative
			// fixed rows, opens a one-to-one conversation on toAccount; for example, type 2 with
			// toAccount "g1" opens group g1, and type -1 opens C2C on its toAccount.
			conversation = type == 2 ? IMConversation.openGroup(toAccount)
					: IMConversation.openC2C(toAccount);
		}
		return conversation;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getChatId() {
		return chatId;
	}

	public void setChatId(long chatId) {
		this.chatId = chatId;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getToUID() {
		return toUID;
	}

	public void setToUID(long toUID) {
		this.toUID = toUID;
	}

	public long getOwnerUid() {
		return ownerUid;
	}

	public void setOwnerUid(long ownerUid) {
		this.ownerUid = ownerUid;
	}

	public void setTimeLong(long timeLong) {
		this.timeLong = timeLong;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		// The conversation kind follows the type.
		this.conversation = null;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

	public int getNoDisturb() {
		return noDisturb;
	}

	public void setNoDisturb(int noDisturb) {
		this.noDisturb = noDisturb;
	}

	/** Same value as {@link #getNoDisturb()}. */
	public int getIsNoDisturb() {
		return noDisturb;
	}

	/** Same value as {@link #setNoDisturb(int)}. */
	public void setIsNoDisturb(int isNoDisturb) {
		this.noDisturb = isNoDisturb;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getToAccount() {
		return toAccount;
	}

	public void setToAccount(String toAccount) {
		this.toAccount = toAccount;
		// Clears the cached conversation so the next getConversation opens it on the new account
		// instead of the old one.
		this.conversation = null;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
