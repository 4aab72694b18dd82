/*
 * Runnable posted to the UI thread that hands the uploaded URL pair and the image to the
 * callback's listener through afterLoad.
 */
package com.raltator.jobnowchina.upload;

class ListenerLoadedRunnable implements Runnable {
	final ListenerUploadCallback parent;
	final String[] paths;

	ListenerLoadedRunnable(ListenerUploadCallback parent, String[] paths) {
		this.parent = parent;
		this.paths = paths;
	}

	@Override
	public void run() {
		if (parent.listener != null) {
			parent.listener.afterLoad(paths, parent.image);
		}
	}
}
