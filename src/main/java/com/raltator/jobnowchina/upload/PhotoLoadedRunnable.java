/*
 * Runnable posted to the UI thread that passes the URL pair and image to the manager's current
 * listener through afterLoad.
 */
package com.raltator.jobnowchina.upload;

class PhotoLoadedRunnable implements Runnable {
	final String[] paths;
	final PhotoUploadListener2 parent;

	PhotoLoadedRunnable(PhotoUploadListener2 parent, String[] paths) {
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
