/*
 * Relays CloudManager's events for one photo upload to a listener supplied per call instead of the
 * manager's shared one. onTaskId marks the image as an uploading photo and stores the task id that
 * cancelUpload later needs. onResult and onCancel update the image, then post the matching
 * notifier onto the top activity's UI thread.
 */
package com.raltator.jobnowchina.upload;

import android.content.Intent;
import android.net.Uri;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.video.FileUtils;

class ListenerUploadCallback implements CloudManager.UploadCallback {
	final UploadImg image;
	final UploadManager2 manager;
	final UploadListener listener;

	ListenerUploadCallback(UploadManager2 manager, UploadImg image,
			UploadListener listener) {
		this.manager = manager;
		this.image = image;
		this.listener = listener;
	}

	@Override
	public void onTaskId(int taskId) {
		// file type 1: photo, status 3: uploading
		image.fileType = 1;
		image.status = 3;
		image.taskId = taskId;
		if (listener != null) {
			listener.beforeLoad(image);
		}
	}

	@Override
	public void onResult(boolean success, final String url) {
		// Success is decided by a non-empty url alone; the success flag is not read. Exceptions
		// are printed and no notification follows.
		try {
			if (url != null && url.length() != 0) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The scan needs the file's directory, so it must run before image.file is cleared
				// below.
				intent.setData(Uri.fromFile(image.file.getParentFile()));
				App.getAppContext().sendBroadcast(intent);
				final String[] paths = new String[] { url,
						ClouldUtils.getThumbnailUrl(url) };

				image.file = null;
				// status 1: uploaded
				image.status = 1;
				image.paths = paths;

				ActivityStack.getInstance().getTopActivity()
				.runOnUiThread(new ListenerLoadedRunnable(this, paths));

			} else {
				// status 2: upload failed
				image.status = 2;
				ActivityStack.getInstance().getTopActivity()
				.runOnUiThread(new ErrorNotifier(this));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCancel() {
		try {
			// The local photo is deleted before the listener hears of the cancel.
			FileUtils.delete(image.file);
			ActivityStack.getInstance().getTopActivity()
					.runOnUiThread(new CancelNotifier(this));
		} catch (Exception e) {
		}
	}


	@Override
	public void onProgress2(long total, long current) {
		
	}

}
