/*
 * Relays CloudManager's events for one video upload, started by uploadVideo2, to the manager's
 * shared listener. onTaskId tags the image as video (fileType 2) so cancelUpload picks the video
 * queue. On success the local recording is deleted and the video URL plus a derived variant URL
 * are posted to the UI thread. Failures and cancels are reported directly.
 */
package com.raltator.jobnowchina.upload;

import android.content.Intent;
import android.net.Uri;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.video.FileUtils;

class VideoUploadListener2 implements CloudManager.UploadCallback {
	final UploadImg image;
	final UploadManager2 manager;

	VideoUploadListener2(UploadManager2 manager, UploadImg image) {
		this.manager = manager;
		this.image = image;
	}

	@Override
	public void onTaskId(int taskId) {
		// file type 2: video, status 3: uploading
		image.fileType = 2;
		image.status = 3;
		image.taskId = taskId;
		if (manager.listener != null) {
			manager.listener.beforeLoad(image);
		}
	}

	@Override
	public void onResult(boolean success, final String url) {
		try {
			if (url != null && url.length() != 0) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The scan reads the file's directory, so it must run before the file is deleted
				// and the reference cleared.
				intent.setData(Uri.fromFile(image.file.getParentFile()));
				App.getAppContext().sendBroadcast(intent);

				final String[] paths = new String[] { url,
						ClouldUtils.getVideoVariantUrl(url) };
				// Unlike the photo callbacks, a finished video's local file is removed.
				FileUtils.delete(image.file);
				image.file = null;
				// status 1: uploaded
				image.status = 1;
				image.paths = paths;

				ActivityStack
						.getInstance()
						.getTopActivity()
						.runOnUiThread(
								new VideoLoadedRunnable(this, paths));
			} else {
				// status 2: upload failed
				image.status = 2;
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
		if(manager.listener != null && manager.listener instanceof UploadProgressListener){
			// Fraction uploaded, from 0 to 1: 3 MB of 12 MB gives 0.25. Only listeners that also
			// implement UploadProgressListener receive it.
			float percent =  current*1.0f/total;
			Logger.error("", "  percent  "+percent);
			((UploadProgressListener)manager.listener).onProgress(percent);
		}
	}

}
