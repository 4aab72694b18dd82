/*
 * Single shared entry point that starts photo and video uploads through CloudManager and cancels
 * them. Each upload gets its own callback object, which writes status, task id and result paths
 * into the UploadImg. That callback notifies either the listener set here or one passed with the
 * call. Cancelling relies on the fileType and taskId that a callback stores once CloudManager
 * assigns a task.
 */
package com.raltator.jobnowchina.upload;

import android.annotation.SuppressLint;
import android.content.Context;

import com.raltator.jobnowchina.model.UploadImg;

public class UploadManager2 {

	/**
	 * Package-visible so callbacks and runnables read whichever listener is current when they
	 * fire, not when the upload began.
	 */
	UploadListener listener;
	
	private Context context;

	private static UploadManager2 instance;

	public static final String PIC_PATH_PREFIX = "user_pic/";

	public static final String AVATAR_PATH_PREFIX = "user_avatar/";

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	private UploadManager2(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static UploadManager2 getInstance(Context context) {
		if (instance == null) {
			instance = new UploadManager2(context);
		}
		return instance;

	}
	
	public void uploadPhoto2(final UploadImg image){
		if(image != null){
			CloudManager.getInstance(context).uploadPhoto(image.file.getPath(), ClouldUtils.getPicPath(), new PhotoUploadListener2(this, image));
		}
	}
	
	public void uploadPhotoWithListener(final UploadImg image,final UploadListener listener){
		if(image != null){
			CloudManager.getInstance(context).uploadPhoto(image.file.getPath(), ClouldUtils.getPicPath(), new ListenerUploadCallback(this, image, listener));
		}
	}
	
	public void cancelUpload(UploadImg image){
		// file type 1: photo
		if(image.fileType == 1){
			CloudManager.getInstance(context).cancelPhotoTask(image.taskId);
		}else{
			CloudManager.getInstance(context).cancelVideoTask(image.taskId);
		}
	}
	
	public void cancelAllUploads(){
		CloudManager.getInstance(context).cancelAllPhotoTask();
		CloudManager.getInstance(context).cancelAllVideoTask();
	}

	@SuppressLint("NewApi")
	public void uploadVideo2(final UploadImg image) {
		CloudManager.getInstance(context).uploadVideo(image.file.getPath(),
				ClouldUtils.getIntroVideoPath(), new VideoUploadListener2(this, image));
	}

}
