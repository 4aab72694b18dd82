/*
 * Converts a batch of locally cached SDK messages into IMMessages for a ResultCallback.
 */
package com.raltator.jobnowchina.imkit;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

class LocalMessagesCallback implements TIMValueCallBack {

	final IMConversation conversation;
	final ResultCallback callback;
	/**
	 * Holds the count that was passed to getLocalMessages.
	 */
	final int retryFlag;

	LocalMessagesCallback(IMConversation conversation,
			ResultCallback callback, int retryFlag) {
		this.conversation = conversation;
		this.callback = callback;
		this.retryFlag = retryFlag;
	}

	@Override
	public void onSuccess(Object timMessages) {
		convertLocalMessages((List<TIMMessage>) timMessages);
	}

	@Override
	public void onError(int i, String s) {
		callback.onDone(null, s);// i = error
	}

	/**
	 * Filtering also reverses the order: each receivable message that isn't deleted is inserted at
	 * index 0, so SDK order [a, b, c] becomes [c, b, a]. If a message cannot be received and the
	 * requested count was 1, a new local query for one message is started with that message as the
	 * anchor. This call then returns without reporting, and the new query reports to the same
	 * callback. With any other count, such messages are skipped.
	 */
	public void convertLocalMessages(List<TIMMessage> timMessages) {
		List<IMMessage> messages = new ArrayList<IMMessage>();
		for (TIMMessage timMessage : timMessages) {
			IMMessage message = new IMMessage(timMessage);
			if (message.canReceive()) {
				if (timMessage.status() != TIMMessageStatus.HasDeleted)
					messages.add(0, message);
			} else {
				if (retryFlag == 1) {
					conversation.getLocalMessages(retryFlag, timMessage,
							callback);
					return;
				}
			}
		}
		callback.onDone(messages, null);
	}
}
