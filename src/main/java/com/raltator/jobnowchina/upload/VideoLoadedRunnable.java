/*
 * Runnable posted to the UI thread that passes the video URL pair and image to the manager's
 * current listener through afterLoad.
 */
package com.raltator.jobnowchina.upload;

class VideoLoadedRunnable implements Runnable {
	final String[] paths;
	final VideoUploadListener2 parent;

	VideoLoadedRunnable(VideoUploadListener2 parent, String[] paths) {
		this.parent = parent;
		this.paths = paths;
	}

	@Override
	public void run() {
		if (parent.manager.listener != null) {
			parent.manager.listener.afterLoad(paths, parent.image);
		}
	}
}
