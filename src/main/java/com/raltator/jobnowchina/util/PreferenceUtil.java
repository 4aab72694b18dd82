/*
 * Gives typed read and write access to a single private SharedPreferences file, opened on every
 * call through the application context. It includes a generic put() that dispatches on the runtime
 * type, keyboard-height helpers that share one key, and per-id flags built from a key prefix plus
 * the id. Every method goes through getPreferences(), so all of them throw IllegalStateException
 * if called before the App exists.
 */
package com.raltator.jobnowchina.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.raltator.jobnowchina.App;

import java.util.Set;

/**
 * The app's key-value settings, all kept in one SharedPreferences file ({@link #PREFS_NAME})
 * opened on the application context ({@link App#getAppContext()}), so it works from any class.
 * Writes use apply(): the new value is visible to the next read at once and reaches disk in the
 * background.
 */
public final class PreferenceUtil {

    /**
     * Renaming the file makes every value stored so far unreachable.
     */
    public static final String PREFS_NAME = "jobnow_prefs";

    /** Key of the last soft-keyboard height in pixels (saveKeyboardHeight/getKeyboardHeight). */
    public static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    /** Prefix of the per-job "new" flags written by {@link #setJobNew(String, boolean)}. */
    public static final String PREFIX_JOB_NEW = "job_new_";
    /** Prefix of the per-task red-dot flags written by {@link #setRedPoint(String, boolean)}. */
    public static final String PREFIX_RED_POINT = "red_point_";

    private PreferenceUtil() {
    }

    /**
     * The shared file itself, for callers that edit several keys in one go (User.save).
     *
     * @throws IllegalStateException before the App has been created
     */
    public static SharedPreferences getPreferences() {
        Context context = App.getAppContext();
        if (context == null) {
            throw new IllegalStateException("PreferenceUtil used before App.onCreate");
        }
        // Android caches the SharedPreferences instance per file name, so calling this on every
        // read or write reopens nothing.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored string, or "" when the key is absent. */
    public static String getString(String key) {
        // Absent keys read as an empty string, never null.
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Stores a value under its own type: String, Boolean, Integer, Long, Float or a Set of
     * Strings. null removes the key; any other object is stored as its toString().
     */
    @SuppressWarnings("unchecked")
    public static void put(String key, Object value) {
        // All branches share one editor, so exactly one apply() commits whichever value was
        // chosen.
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            // The cast is unchecked, so the set is written as given; its elements are read back as
            // Strings.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Types such as Double or Short land here, e.g. 1.5d is stored as the string "1.5" and
            // must be read back with getString.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** Remembers the soft keyboard's height in pixels, for sizing panels that replace it. */
    public static void saveKeyboardHeight(int height) {
        // Writes the key that getKeyboardHeight() and getKeyboardHeight("", …) read.
        getPreferences().edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    /** The last saved keyboard height, or 0 if none was saved. */
    public static int getKeyboardHeight() {
        return getKeyboardHeight(KEY_KEYBOARD_HEIGHT, 0);
    }

    /**
     * A saved height under key, or defValue. An empty or null key means the key that
     * {@link #saveKeyboardHeight(int)} writes, so getKeyboardHeight("", 0) reads the saved height.
     */
    public static int getKeyboardHeight(String key, int defValue) {
        if (TextUtils.isEmpty(key)) {
            key = KEY_KEYBOARD_HEIGHT;
        }
        return getPreferences().getInt(key, defValue);
    }

    /** Marks a job as new (not yet opened) or seen. */
    public static void setJobNew(String jobId, boolean isNew) {
        // The key is the prefix plus the id as a string, e.g. job "42" gives "job_new_42"; a null
        // id becomes "job_new_null" through string concatenation.
        putBoolean(PREFIX_JOB_NEW + jobId, isNew);
    }

    /** Shows or clears the red dot of one staff task. */
    public static void setRedPoint(String taskId, boolean show) {
        // Same key scheme as setJobNew, under PREFIX_RED_POINT.
        putBoolean(PREFIX_RED_POINT + taskId, show);
    }
}
