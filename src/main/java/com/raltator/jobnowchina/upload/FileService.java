/*
 * Cleans old files in the background each time the service is started. The start time is stored in
 * preferences, and the folders are gathered on the calling thread. A worker thread then deletes
 * old files and stops the service for that start id. The cutoff is fixed at the start time minus
 * MAX_AGE, so files written while the run goes on are never removed. START_NOT_STICKY means a
 * killed run is not restarted by the system.
 */
package com.raltator.jobnowchina.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.util.PreferenceUtil;
import com.raltator.jobnowchina.video.VideoPathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes files older than seven days from the app's cache folders (the image cache, the
 * picker's copies) and from the recorded-video folder, on a background thread, then stops. On
 * each start it stores the current time as "last_del_file_time", which App reads to decide the
 * next run.
 */
public class FileService extends Service {

	private static final String TAG = "FileService";
	public static final String KEY_LAST_DELETE_TIME = "last_del_file_time";
	/**
	 * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
	 */
	public static final long MAX_AGE = 7 * 24 * 60 * 60 * 1000L;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final long now = System.currentTimeMillis();
		// Stored before any deletion, so a run that fails or is killed still counts as done when
		// the next run is scheduled.
		PreferenceUtil.putString(KEY_LAST_DELETE_TIME, String.valueOf(now));
		final List<File> dirs = folders();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				for (File dir : dirs) {
					// The test is strictly older, so a file modified exactly at the cutoff is
					// kept.
					count += deleteOlderThan(dir, now - MAX_AGE);
				}
				Logger.debug(TAG, "deleted " + count + " old files");
				// stopSelf(startId) stops the service only if no later start has arrived, so an
				// overlapping start keeps it alive until its own thread finishes.
				stopSelf(startId);
			}
		}, "file-cleaner").start();
		return START_NOT_STICKY;
	}

	/** The folders that are cleaned; those that cannot be found are left out. */
	private List<File> folders() {
		List<File> dirs = new ArrayList<File>();
		try {
			String cache = DisplayUtils.getCacheDirPath(this);
			if (!TextUtils.isEmpty(cache)) {
				dirs.add(new File(cache));
			}
		} catch (Exception e) {
			Logger.error(TAG, "no cache folder: " + e);
		}
		File picked = ImagePicker.getTempDir(this);
		// The picker folder is added only when it is not inside the first folder found, whose
		// recursive clean would already cover it. With no cache folder it is always added.
		if (dirs.isEmpty() || !picked.getAbsolutePath().startsWith(dirs.get(0).getAbsolutePath() + "/")) {
			dirs.add(picked);
		}
		try {
			String video = VideoPathManager.getVideoDir();
			if (!TextUtils.isEmpty(video)) {
				dirs.add(new File(video));
			}
		} catch (Exception e) {
			Logger.error(TAG, "no video folder: " + e);
		}
		return dirs;
	}

	/**
	 * Deletes the files under dir (sub-folders included; the folders stay) last modified before
	 * limit, and returns how many.
	 */
	static int deleteOlderThan(File dir, long limit) {
		// listFiles gives null for a missing folder, a plain file or a read error; each of these
		// counts as zero deletions.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return 0;
		}
		int count = 0;
		for (File f : files) {
			if (f.isDirectory()) {
				count += deleteOlderThan(f, limit);
			} else if (f.lastModified() < limit && f.delete()) {
				count++;
			}
		}
		return count;
	}
}
