/*
 * Gathers the opening activity, config and filter for GalleryManager.setup. The setters chain, and
 * build fills whichever of config and filter is still null.
 */
package com.raltator.jobnowchina.gallery.builder;

import android.app.Activity;

import com.raltator.jobnowchina.gallery.GalleryConfig;
import com.raltator.jobnowchina.gallery.GalleryFilter;

/**
 * Collects what GalleryManager.setup needs: the activity that opens the gallery (and receives
 * its result), the default config and the filter.
 */
public class GalleryBuilder {

	private final Activity activity;
	private GalleryConfig config;
	private GalleryFilter filter;

	public GalleryBuilder(Activity activity) {
		// The activity is kept as given; GalleryManager later holds it only weakly.
		this.activity = activity;
	}

	public GalleryBuilder setConfig(GalleryConfig config) {
		this.config = config;
		return this;
	}

	public GalleryBuilder setFilter(GalleryFilter filter) {
		this.filter = filter;
		return this;
	}

	/**
	 * Fills in defaults (a 9-image config without camera, a filter without GIF but with PNG)
	 * and returns the finished setup.
	 */
	public GalleryBuilder build() {
		// build may be called more than once; values already set are kept.
		if (config == null) {
			config = new GalleryConfig.Builder().build();
		}
		if (filter == null) {
			filter = new GalleryFilter(false, true);
		}
		// Returns this same builder rather than a copy, so setters called after build still change
		// what setup reads.
		return this;
	}

	public Activity getActivity() {
		return activity;
	}

	public GalleryConfig getConfig() {
		return config;
	}

	public GalleryFilter getFilter() {
		return filter;
	}
}
