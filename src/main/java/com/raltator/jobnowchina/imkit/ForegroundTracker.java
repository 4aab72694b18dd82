/*
 * Tracks whether any of the app's activities is in the foreground by registering itself for
 * activity lifecycle callbacks. A resume marks the app foreground and cancels any pending check. A
 * pause posts a BackgroundCheckTask 500 ms later. For example, if one activity pauses at 0 ms and
 * another resumes at 200 ms, the check is removed and the state never flips. registerCallbacks
 * must be given the Application before isForeground can return true.
 */
package com.raltator.jobnowchina.imkit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

/**
 * Static monitoring class check APP status(foreground or background)
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

	private static ForegroundTracker instance = new ForegroundTracker();

	static String TAG = ForegroundTracker.class.getSimpleName();

	// Check for background in time (ms)
	private final int backgroundDelay = 500;

	// App status (foreground defaults to false, paused to true)
	boolean foreground = false, paused = true;

	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, so
	 * that thread needs a Looper.
	 */
	private Handler handler = new Handler();

	private Runnable pauseCheck;

	private ForegroundTracker() {
	}

	public static void registerCallbacks(Application app) {
		app.registerActivityLifecycleCallbacks(instance);
	}

	public static ForegroundTracker getInstance() {
		return instance;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {

		paused = false;
		foreground = true;

		if (pauseCheck != null) {
			handler.removeCallbacks(pauseCheck);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		paused = true;

		if (pauseCheck != null) {
			handler.removeCallbacks(pauseCheck);
		}

		// The reference is kept so that the next resume or pause can remove exactly this pending
		// task.
		handler.postDelayed(pauseCheck = new BackgroundCheckTask(this),
				backgroundDelay);
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	public boolean isForeground() {
		return foreground;
	}
}
