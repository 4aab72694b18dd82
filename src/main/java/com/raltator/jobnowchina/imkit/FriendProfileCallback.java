/*
 * Turns the IM SDK's friend-profile lookup into a single display title for a ResultCallback.
 */
package com.raltator.jobnowchina.imkit;

import android.text.TextUtils;

import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.List;

class FriendProfileCallback implements TIMValueCallBack {

	final IMManager manager;
	final ResultCallback callback;

	FriendProfileCallback(IMManager manager, ResultCallback receiveOpt) {
		this.manager = manager;
		this.callback = receiveOpt;
	}

	@Override
	public void onError(int code, String desc) {
	}

	@Override
	public void onSuccess(Object timUserProfiles) {
		onProfilesLoaded((List<TIMUserProfile>) timUserProfiles);
	}

	/**
	 * Only the first profile is used. Its nickname, or its identifier when the nickname is empty,
	 * goes to the callback, and the loop returns at once. An empty list produces no callback, and
	 * onError does nothing either.
	 */
	public void onProfilesLoaded(List<TIMUserProfile> profiles) {
		for (TIMUserProfile profile : profiles) {
			String title = profile.getNickName();
			title = TextUtils.isEmpty(title) ? profile.getIdentifier() : title;
			callback.onDone(title, null);
			return;
		}
	}
}
