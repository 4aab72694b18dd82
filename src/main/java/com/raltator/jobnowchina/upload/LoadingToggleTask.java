/*
 * Shows or hides the owner's loading indicator on the UI thread; toggleLoading posts it when
 * called off the main thread, and the activity must be a BaseActivity.
 */
package com.raltator.jobnowchina.upload;

import com.raltator.jobnowchina.ui.activity.BaseActivity;

class LoadingToggleTask implements Runnable {
	final UploadGridController owner;
	final boolean show;

	LoadingToggleTask(UploadGridController owner, boolean show) {
		this.owner = owner;
		this.show = show;
	}

	@Override
	public void run() {
		if (show) {
			((BaseActivity) owner.activityRef.get())
					.showLoading("读取图片信息,请稍等...");
		} else {
			((BaseActivity) owner.activityRef.get()).hideLoading();
		}
	}
}
