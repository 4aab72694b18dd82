/*
 * Receives the IM SDK login result started by IMManager.login2; both outcomes are ignored, so
 * nothing is told of success or failure.
 */
package com.raltator.jobnowchina.imkit;

import com.tencent.TIMCallBack;

class LoginCallback implements TIMCallBack {

	final IMManager manager;

	LoginCallback(IMManager manager) {
		this.manager = manager;
	}

	@Override
	public void onError(int errCode, String errDesc) {

	}

	@Override
	public void onSuccess() {

	}
}
