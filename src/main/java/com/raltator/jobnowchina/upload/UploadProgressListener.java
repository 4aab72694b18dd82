package com.raltator.jobnowchina.upload;

/**
 * An UploadListener that also wants the progress of video uploads (VideoUploadListener2).
 */
public interface UploadProgressListener extends UploadListener {

	/**
	 * Fraction sent so far, from 0 to 1. It may arrive off the UI thread.
	 */
	void onProgress(float progress);
}
