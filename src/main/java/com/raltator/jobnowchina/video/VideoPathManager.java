/*
 * Keeps one process-wide recordings folder in a volatile static. setVideoPath stores a requested
 * path; init then keeps it if it can be created and written. Otherwise init replaces it with the
 * app's external Movies folder, or with files/Video in internal storage. getVideoDir returns null
 * until one of the two has run.
 */
package com.raltator.jobnowchina.video;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder where recordings are kept. App sets it to DCIM/Camera/GoJobNow/Video/ and then calls
 * {@link #init(Context)}, which creates it; when that folder cannot be created or written (no
 * shared storage, or no permission), the app's own Movies folder (or files/Video/) is used
 * instead. {@link #getVideoDir()} always ends with "/".
 */
public final class VideoPathManager {

    private static volatile String videoDir;

    private VideoPathManager() {
    }

    /** Sets the folder; a missing trailing "/" is added. */
    public static void setVideoPath(String path) {
        videoDir = withSlash(path);
    }

    /** Creates the folder, falling back to an app-private one when that fails. */
    public static void init(Context context) {
        // A usable requested folder is kept as it is, so calling init again does no more work.
        if (videoDir != null && usable(new File(videoDir))) {
            return;
        }
        File fallback = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            fallback = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        }
        if (fallback == null || !usable(fallback)) {
            fallback = new File(context.getFilesDir(), "Video");
            fallback.mkdirs();
        }
        videoDir = withSlash(fallback.getAbsolutePath());
    }

    /** The folder, ending with "/"; null before setVideoPath or init. */
    public static String getVideoDir() {
        return videoDir;
    }

    private static boolean usable(File dir) {
        // An existing folder is accepted without mkdirs; mkdirs also creates missing parents, and
        // the folder must be writable either way.
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    private static String withSlash(String path) {
        if (path == null) {
            return null;
        }
        return path.endsWith("/") ? path : path + "/";
    }
}
