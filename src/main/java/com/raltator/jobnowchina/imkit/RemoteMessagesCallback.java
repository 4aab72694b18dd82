/*
 * Converts a batch of SDK messages fetched from the server into IMMessages for a ResultCallback.
 */
package com.raltator.jobnowchina.imkit;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

class RemoteMessagesCallback implements TIMValueCallBack {

	final IMConversation conversation;
	final ResultCallback callback;
	/**
	 * Holds the count that was passed to getRemoteMessages.
	 */
	final int retryFlag;

	RemoteMessagesCallback(IMConversation conversation,
			ResultCallback callback, int retryFlag) {
		this.conversation = conversation;
		this.callback = callback;
		this.retryFlag = retryFlag;
	}

	@Override
	public void onSuccess(Object timMessages) {
		convertRemoteMessages((List<TIMMessage>) timMessages);
	}

	@Override
	public void onError(int i, String s) {
		callback.onDone(null, s);// i = error
	}

	/**
	 * Messages are inserted at index 0, so the output lists them in the reverse of SDK order, with
	 * deleted and unreceivable ones left out. When the count was 1 and the message cannot be
	 * received, a new server fetch for one message is started with it as the anchor. This callback
	 * then returns without reporting, and the new fetch reports to the same callback.
	 */
	public void convertRemoteMessages(List<TIMMessage> timMessages) {
		List<IMMessage> messages = new ArrayList<IMMessage>();
		for (TIMMessage timMessage : timMessages) {
			IMMessage message = new IMMessage(timMessage);
			if (message.canReceive()) {
				if (timMessage.status() != TIMMessageStatus.HasDeleted)
					messages.add(0, message);
			} else if (retryFlag == 1) {
				conversation.getRemoteMessages(retryFlag, timMessage, callback);
				return;
			}

		}
		callback.onDone(messages, null);
	}
}
