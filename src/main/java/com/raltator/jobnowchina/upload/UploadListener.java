package com.raltator.jobnowchina.upload;

import com.raltator.jobnowchina.model.UploadImg;

/**
 * Events of one upload as UploadManager2 reports them, all on the UI thread except where the
 * caller's callback says otherwise. img.imgRes names the view the upload belongs to.
 */
public interface UploadListener {

	/** The upload has a task id and is running (img.status 3). */
	void beforeLoad(UploadImg img);

	/**
	 * The upload finished (img.status 1); urls[0] is the file's URL, urls[1] its thumbnail or
	 * video variant URL.
	 */
	void afterLoad(String[] urls, UploadImg img);

	/** The upload failed (img.status 2); the image may be uploaded again. */
	void onError(UploadImg img);

	/** The upload with this imgRes was cancelled. */
	void onCancel(int imgRes);
}
