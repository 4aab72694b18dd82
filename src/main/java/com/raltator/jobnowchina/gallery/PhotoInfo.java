/*
 * Holds one image's file path and MediaStore id in Serializable form for Intent extras. equals is
 * not overridden, so two instances with the same path are still distinct in lists.
 */
package com.raltator.jobnowchina.gallery;

import java.io.Serializable;

/**
 * One picked image: a local file path (and its MediaStore id, -1 when unknown). A list of these
 * is the "data" extra of the gallery's result.
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks an unknown id, as for scanned files and camera photos, and stays so with the
	 * no-argument constructor.
	 */
	private long photoId = -1;
	private String photoPath;

	public PhotoInfo() {
	}

	public PhotoInfo(long photoId, String photoPath) {
		this.photoId = photoId;
		this.photoPath = photoPath;
	}

	public long getPhotoId() {
		return photoId;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	/**
	 * ImagePicker points a picked photo at the private copy it hands over.
	 */
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	@Override
	public String toString() {
		// String.valueOf prints "null" for a missing path instead of throwing.
		return String.valueOf(photoPath);
	}
}
