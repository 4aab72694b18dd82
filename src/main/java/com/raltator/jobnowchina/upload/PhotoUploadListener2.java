/*
 * Relays CloudManager's events for one photo upload, started by uploadPhoto2, to the manager's
 * shared listener, read when each event arrives. On success the URL and its thumbnail URL are
 * stored on the image and afterLoad is posted to the top activity's UI thread. Failure and cancel
 * call the listener directly on the callback's thread, and the local file is not deleted.
 */
package com.raltator.jobnowchina.upload;

import android.content.Intent;
import android.net.Uri;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.util.ActivityStack;

class PhotoUploadListener2 implements CloudManager.UploadCallback {
	final UploadImg image;
	final UploadManager2 manager;
    
	PhotoUploadListener2(UploadManager2 manager,UploadImg image){
		this.manager = manager;
		this.image = image;
	}
	@Override
	public void onTaskId(int taskId) {
		// file type 1: photo, status 3: uploading
		image.fileType = 1;
		image.status = 3;
		image.taskId = taskId;
		if(manager.listener != null){
			manager.listener.beforeLoad(image);
		}
	}

	@Override
	public void onResult(boolean success, final String url) {
		try {
			if (url != null && url.length() != 0) {

				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// Must run before image.file is set to null below, since it reads the file's
				// parent directory.
				intent.setData(Uri.fromFile(image.file.getParentFile()));
				App.getAppContext().sendBroadcast(intent);

				final String[] paths = new String[] { url,
						ClouldUtils.getThumbnailUrl(url) };

				image.file = null;
				// status 1: uploaded
				image.status = 1;
				image.paths = paths;

				ActivityStack.getInstance().getTopActivity().runOnUiThread(new PhotoLoadedRunnable(this, paths));

			} else {
				// status 2: upload failed
				image.status = 2;
				// Status is set first so the listener already sees the image marked as failed.
				if (manager.listener != null) {
					manager.listener.onError(image);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel() {
		try {
			if (manager.listener != null)
				manager.listener.onCancel(image.imgRes);
		} catch (Exception e) {
		}
	}

	@Override
	public void onProgress2(long total, long current) {
		
	}


}
