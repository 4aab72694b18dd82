/*
 * Decides for each image whether the gallery lists it, from its MIME type or its file extension.
 * It is Serializable so it can travel in the gallery's intent.
 */
package com.raltator.jobnowchina.gallery;

import java.io.Serializable;

/**
 * Which image types the gallery lists besides JPEG and the other still formats: GIF images and
 * PNG images (screenshots) each only when asked for.
 */
public class GalleryFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean showGif;
	private final boolean showPng;

	public GalleryFilter(boolean showGif, boolean showPng) {
		this.showGif = showGif;
		this.showPng = showPng;
	}

	public boolean isShowGif() {
		return showGif;
	}

	public boolean isShowPng() {
		return showPng;
	}

	/**
	 * Whether an image with this MIME type (may be null) or file name is listed.
	 */
	public boolean accept(String mimeType, String path) {
		String type = mimeType == null ? "" : mimeType.toLowerCase();
		String name = path == null ? "" : path.toLowerCase();
		// Either source is enough: a GIF MIME type with a .jpg name, or a .gif name with no type,
		// both count as GIF.
		if (type.equals("image/gif") || name.endsWith(".gif")) {
			return showGif;
		}
		if (type.equals("image/png") || name.endsWith(".png")) {
			return showPng;
		}
		// Anything that is neither GIF nor PNG is listed, including an unknown or missing type.
		return true;
	}
}
