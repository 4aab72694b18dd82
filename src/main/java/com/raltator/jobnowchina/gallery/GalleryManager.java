/*
 * Keeps the opening activity (weakly), the default config, the filter and one pending callback in
 * static fields, so any code can start the gallery after setup. open starts GalleryActivity for a
 * result and also puts the request code in an extra. GalleryActivity then calls deliver on a pick
 * or forget on back; both clear the callback, so it runs at most once. Only one callback is held,
 * so a second open replaces one still unanswered.
 */
package com.raltator.jobnowchina.gallery;

import android.app.Activity;
import android.content.Intent;

import com.raltator.jobnowchina.gallery.builder.GalleryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the multi-image gallery (GalleryActivity) from the activity given to setup. The picked
 * images come back to that activity's onActivityResult with the request code of open:
 * RESULT_OK, getData() == null and the extra "data" = ArrayList&lt;PhotoInfo&gt;. A callback
 * given to open is told as well, just before the gallery closes.
 */
public final class GalleryManager {

	public interface Callback {
		void onGalleryResult(int requestCode, List<PhotoInfo> photos);
	}

	/**
	 * Held weakly so a finished activity can be collected; open then throws.
	 */
	private static WeakReference<Activity> activityRef;
	private static GalleryConfig defaultConfig;
	private static GalleryFilter filter;
	private static Callback callback;

	private GalleryManager() {
	}

	/**
	 * Keeps the built setup: the activity (held weakly), its config and filter.
	 */
	public static void setup(GalleryBuilder built) {
		if (built == null) {
			return;
		}
		// Each setup replaces every value from an earlier one.
		activityRef = new WeakReference<Activity>(built.getActivity());
		defaultConfig = built.getConfig();
		filter = built.getFilter();
	}

	/**
	 * Starts the gallery for a result.
	 *
	 * @param config null for the setup's config
	 * @param cb     may be null
	 * @throws IllegalStateException without a setup whose activity is still alive
	 */
	public static void open(int requestCode, GalleryConfig config, Callback cb) {
		Activity activity = activityRef == null ? null : activityRef.get();
		if (activity == null) {
			throw new IllegalStateException("GalleryManager.setup was not called");
		}
		GalleryConfig c = config != null ? config : defaultConfig;
		// Replaces any earlier pending callback; a null cb simply clears it.
		callback = cb;
		Intent intent = GalleryActivity.createIntent(activity, c, filter);
		// The extra lets GalleryActivity tell the callback the same code, and marks the gallery as
		// opened from here.
		intent.putExtra(GalleryActivity.EXTRA_REQUEST_CODE, requestCode);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Called by GalleryActivity when the user leaves without picking. */
	static void forget() {
		callback = null;
	}

	/** Called by GalleryActivity when the user has picked. */
	static void deliver(int requestCode, ArrayList<PhotoInfo> photos) {
		// Read and cleared before the call, so a callback that opens the gallery again keeps its
		// new callback.
		Callback cb = callback;
		callback = null;
		if (cb != null) {
			cb.onGalleryResult(requestCode, photos);
		}
	}
}
