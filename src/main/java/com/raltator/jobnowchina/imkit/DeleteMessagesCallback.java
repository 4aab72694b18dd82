/*
 * Adapts the IM SDK's delete-local-messages result to a ResultCallback. Success reports the string
 * "success" with no error. Failure reports null with the SDK's error description and drops the
 * numeric code.
 */
package com.raltator.jobnowchina.imkit;

import com.tencent.TIMCallBack;

class DeleteMessagesCallback implements TIMCallBack {

	final IMConversation conversation;
	final ResultCallback callback;

	DeleteMessagesCallback(IMConversation conversation,
			ResultCallback callback) {
		this.conversation = conversation;
		this.callback = callback;
	}

	@Override
	public void onError(int i, String s) {
		callback.onDone(null, s);// i = error
	}

	@Override
	public void onSuccess() {
		callback.onDone("success", null);
	}
}
