/*
 * Carries the picking options, fixed once built, that the gallery reads from its intent extra.
 * Instances come only from Builder, which starts at nine images without a camera cell and clamps
 * the count to at least 1.
 */
package com.raltator.jobnowchina.gallery;

import java.io.Serializable;

/**
 * How the gallery screen picks: at most maxCount images, with or without a camera cell.
 */
public class GalleryConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int maxCount;
	private final boolean showCamera;

	private GalleryConfig(Builder builder) {
		this.maxCount = builder.maxCount;
		this.showCamera = builder.showCamera;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public boolean isShowCamera() {
		return showCamera;
	}

	public static class Builder {
		/**
		 * These defaults apply when the matching setter is not called.
		 */
		private int maxCount = 9;
		private boolean showCamera;

		public Builder() {
		}

		/** Values below 1 mean 1. */
		public Builder setMaxCount(int maxCount) {
			// For example, setMaxCount(0) or setMaxCount(-3) stores 1, which GalleryActivity
			// treats as single-pick.
			this.maxCount = Math.max(1, maxCount);
			return this;
		}

		public Builder setShowCamera(boolean showCamera) {
			this.showCamera = showCamera;
			return this;
		}

		public GalleryConfig build() {
			return new GalleryConfig(this);
		}
	}
}
