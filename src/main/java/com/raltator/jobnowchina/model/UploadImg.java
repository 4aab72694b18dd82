/*
 * Tracks one photo or video slot through its upload: the local file and the URI on display, the
 * status code, the cloud task used to cancel it, and the resulting URLs in paths. toString returns
 * the uploaded URL, so a list of these can be matched against plain URL text.
 */
package com.raltator.jobnowchina.model;

import java.io.File;
import java.io.Serializable;

/**
 * One photo or video slot of an upload: the picked file, its upload state and, once uploaded,
 * its URLs. Upload views keep it as their tag.
 */
public class UploadImg implements Serializable {

	/**
	 * 1 photo, 2 video
	 */
	public int fileType;

	/**
	 * 0 empty ("+"), 1 uploaded, 2 failed, 3 uploading
	 */
	public int status;

	/**
	 * The cloud upload task, for cancelling it.
	 */
	public int taskId;

	/**
	 * Id of the view that shows this upload; the upload callbacks find the view by it.
	 */
	public int imgRes;

	/**
	 * The local file being uploaded.
	 */
	public File file;

	/**
	 * What the view displays: a local file URI while uploading, the URL once uploaded.
	 */
	public String uri;

	/**
	 * {uploaded URL, thumbnail URL}. Starts as two empty entries, so paths[0] can be filled
	 * directly for an image that is already online.
	 */
	public String[] paths = new String[2];

	/**
	 * Folder of the upload in the cloud storage, e.g. "user_video/".
	 */
	public String prefix;

	/**
	 * File extension, e.g. ".mp4".
	 */
	public String format;

	public int width;
	public int height;

	public UploadImg() {
	}

	/**
	 * The uploaded URL (paths[0]), "" before the upload is done. Lists of URLs remove an entry by
	 * this text.
	 */
	@Override
	public String toString() {
		// Any missing piece gives "": a null paths array, an empty one, or a null paths[0] before
		// the upload finishes.
		return paths != null && paths.length > 0 && paths[0] != null ? paths[0] : "";
	}
}
