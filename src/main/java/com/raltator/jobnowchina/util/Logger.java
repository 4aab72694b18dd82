/*
 * Forwards debug, info and error messages to android.util.Log after normalising the tag and the
 * message, so callers can pass blanks or null freely.
 */
package com.raltator.jobnowchina.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * The app's log front: thin wrappers over android.util.Log that accept an empty tag (logged under
 * {@link #DEFAULT_TAG}) and a null message (logged as "null"; android.util.Log itself rejects a
 * null message).
 */
public final class Logger {

    public static final String DEFAULT_TAG = "JobNow";

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), msg(msg));
    }

    /** Same as {@link #debug(String, String)}. */
    public static void d(String tag, String msg) {
        // Alias of debug(), with the same tag and message handling.
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), msg(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), msg(msg));
    }

    private static String tag(String tag) {
        // A blank tag such as "  " falls back to DEFAULT_TAG; otherwise surrounding spaces are
        // removed, so " Net " logs as "Net".
        return TextUtils.isEmpty(tag) || tag.trim().isEmpty() ? DEFAULT_TAG : tag.trim();
    }

    private static String msg(String msg) {
        return msg == null ? "null" : msg;
    }
}
