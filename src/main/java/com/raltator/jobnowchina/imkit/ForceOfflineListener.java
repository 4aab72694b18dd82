/*
 * Sets the static IMService.isForceLogout flag when the IM SDK reports this account forced
 * offline; nothing in this class clears it.
 */
package com.raltator.jobnowchina.imkit;

import com.tencent.TIMUserStatusListener;

/**
 * Notice user login from another device
 */
class ForceOfflineListener implements TIMUserStatusListener {

	final IMManager manager;

	ForceOfflineListener(IMManager manager) {
		this.manager = manager;
	}

	@Override
	public void onForceOffline() {
		IMService.isForceLogout = true;
	}
}
