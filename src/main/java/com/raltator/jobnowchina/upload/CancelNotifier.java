/*
 * Runnable posted to the UI thread that tells the callback's listener, if set, the upload for
 * imgRes was cancelled.
 */
package com.raltator.jobnowchina.upload;

class CancelNotifier implements Runnable {
	final ListenerUploadCallback parent;

	CancelNotifier(ListenerUploadCallback listenerUploadCallback) {
		parent = listenerUploadCallback;
	}

	@Override
	public void run() {
		if (parent.listener != null) {
			parent.listener.onCancel(parent.image.imgRes);
		}
	}
}
