/*
 * Runs on the grid controller's looper: each message's obj is an UploadImg, and handling it hides
 * the loading indicator and starts that upload through UploadManager2.
 */
package com.raltator.jobnowchina.upload;

import android.os.Handler;
import android.os.Message;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.model.UploadImg;

class UploadResultHandler extends Handler {

	final UploadGridController owner;

	UploadResultHandler(UploadGridController owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		owner.toggleLoading(false);
		UploadManager2.getInstance(App.getInstance()).uploadPhoto2(
				(UploadImg) msg.obj);
	}

}
