/*
 * Runs 500 ms after ForegroundTracker posts it on an activity pause. If no activity has resumed
 * since then, it marks the app as backgrounded; in either case it logs the outcome.
 */
package com.raltator.jobnowchina.imkit;

import android.util.Log;

/**
 * Checks whether the app went to the background
 */
class BackgroundCheckTask implements Runnable {

	final ForegroundTracker tracker;

	BackgroundCheckTask(ForegroundTracker tracker) {
		this.tracker = tracker;
	}
	@Override
	public void run() {
		if (tracker.foreground && tracker.paused) {
			tracker.foreground = false;
			Log.i(ForegroundTracker.TAG, "went background");

		} else {
			Log.i(ForegroundTracker.TAG, "still foreground");

		}
	}
}
