/*
 * Runnable posted to the UI thread that reports the callback's failed image to its listener, if
 * set.
 */
package com.raltator.jobnowchina.upload;

class ErrorNotifier implements Runnable {
	final ListenerUploadCallback parent;

	ErrorNotifier(ListenerUploadCallback listenerUploadCallback) {
		parent = listenerUploadCallback;
	}

	@Override
	public void run() {
		if (parent.listener != null) {
			parent.listener.onError(parent.image);
		}
	}
}
