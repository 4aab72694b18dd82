package com.raltator.jobnowchina.imkit;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;

import java.io.FileInputStream;
import java.util.List;

/**
 * The Conversation API. Send instant messages; query message history; and fetch
 * local cached messages.
 */
public class IMConversation {

	public static final String VALUE_TRUE = "1";
	public static final String VALUE_FALSE = "0";

	/**
	 * Wraps one TIM conversation, either C2C or group.
	 */
	TIMConversation conversation;

	/**
	 * New C2C Conversation
	 * 
	 * @param identifier
	 * @return
	 */
	public static IMConversation openC2C(String identifier) {
		TIMConversation conversation = TIMManager.getInstance()
				.getConversation(TIMConversationType.C2C, identifier);
		return new IMConversation(conversation);
	}

	/**
	 * New Group Conversation
	 * 
	 * @param groupId
	 * @return
	 */
	public static IMConversation openGroup(String groupId) {
		TIMConversation conversation = TIMManager.getInstance()
				.getConversation(TIMConversationType.Group, groupId);
		return new IMConversation(conversation);
	}

	/**
	 * Private construction method
	 * 
	 * @param conversation
	 */
	private IMConversation(TIMConversation conversation) {
		this.conversation = conversation;
	}

	private void sendRaw(TIMMessage message, ResultCallback<String> callback) {
		conversation.sendMessage(message, new ImageUploadCallback(this,
				callback));
	}

	/**
	 * Send Messages
	 * 
	 * @param message
	 */
	public void sendMessage(final IMMessage message,
			ResultCallback<String> callback) {

		TIMMessage msg = new TIMMessage();

		// Every message sent through sendMessage starts with a custom element holding the type as
		// decimal text. For example, type 9 sends the bytes of "9".
		TIMCustomElem _type = new TIMCustomElem();
		_type.setDesc("");
		_type.setData(String.valueOf(message.getType()).getBytes());
		msg.addElement(_type);

		switch (message.getType()) {

		// Sends the local image file. ImageSaveCallback stores the returned URL, and the return
		// skips the second send below.
		case 2:
			TIMImageElem image = new TIMImageElem();
			image.setPath(message.getImageAbsPath());
			msg.addElement(image);

			sendRaw(msg, new ImageSaveCallback(this, message, callback));

			return;

		case 9:
			TIMCustomElem custom = new TIMCustomElem();
			custom.setData(message.getCustomString().getBytes());
			custom.setDesc("custom");
			msg.addElement(custom);
			break;

		case 22:

			// Type 22 sends the image URI field as text.
			TIMTextElem gojobInvite = new TIMTextElem();
			gojobInvite.setText(message.getImageUri());
			msg.addElement(gojobInvite);
			break;

		// Any other type sends its content as plain text.
		default:
			TIMTextElem text = new TIMTextElem();
			text.setText(message.getContent());
			msg.addElement(text);
			break;
		}

		sendRaw(msg, callback);
	}

	/**
	 * Send Voice
	 * 
	 * @param voicePath
	 * @param receiveOpt
	 */
	public void sendVoice(String voicePath, ResultCallback<String> receiveOpt) {

		try {

			TIMMessage msg = new TIMMessage();
			// Sound messages carry no type element. The file is read in a single call sized by
			// available().
			TIMSoundElem audio = new TIMSoundElem();
			FileInputStream audioStream;
			audioStream = new FileInputStream(voicePath);
			byte[] audio_ = new byte[audioStream.available()];
			audioStream.read(audio_);
			audio.setData(audio_);
			msg.addElement(audio);

			sendRaw(msg, receiveOpt);

			// Not reached when an exception is thrown; errors are only printed.
			audioStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches messages from the server, starting before the given message.
	 */
	public <T> void getRemoteMessages(int count, TIMMessage timMessage,
			ResultCallback<List<IMMessage>> receiveOpt) {
		// count is also handed to the callback as its retry flag; see RemoteMessagesCallback.
		conversation.getMessage(count, timMessage,
				new RemoteMessagesCallback(this, receiveOpt, count));
	}

	/**
	 * Queries locally cached messages, starting before the given message.
	 * 
	 * 
	 * @param count
	 *            The user needs the number of messages.
	 * @param timMessage
	 *            The message before which messages are fetched.
	 * @param receiveOpt
	 *            Messages response.
	 */
	public void getLocalMessages(int count, TIMMessage timMessage,
			ResultCallback<List<IMMessage>> receiveOpt) {
		// As with remote messages, count doubles as the retry flag.
		conversation.getLocalMessage(count, timMessage,
				new LocalMessagesCallback(this, receiveOpt, count));
	}

	/**
	 * Delete all local messages.
	 * 
	 * @param receiveOpt
	 *            Messages response.
	 */
	public void deleteAllLocalMessages(final ResultCallback<String> receiveOpt) {
		conversation.deleteLocalMessage(new DeleteMessagesCallback(this,
				receiveOpt));
	}

	/**
	 * The number of unread messages.
	 * 
	 * @return unread messages num.
	 */
	public long getUnreadCount() {
		return conversation.getUnreadMessageNum();
	}

	/**
	 * Mark the message has read.
	 */
	public void markAllRead() {
		conversation.setReadMessage();
	}

}
