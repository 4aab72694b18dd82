/*
 * Answers device questions from the file system, platform resources, key maps and display metrics.
 * The key checks use the application context when App provides one, and fall back to system-wide
 * sources when it does not.
 */
package com.raltator.jobnowchina.video;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.raltator.jobnowchina.App;

import java.io.File;

/**
 * What the device offers the recorder screen: storage layout, system keys, screen size.
 */
public final class DeviceCapabilities {

    /** Mount point of the removable card on devices that put it beside /sdcard. */
    public static final String EXT_SDCARD = "/sdcard-ext";

    private DeviceCapabilities() {
    }

    /** True on devices with a separate /sdcard-ext mount (then media folders may live there). */
    public static boolean isExtSdcardDevice() {
        // True only when that path exists and is a directory.
        return new File(EXT_SDCARD).isDirectory();
    }

    /**
     * True when the system shows an on-screen navigation bar: the platform's
     * config_showNavigationBar when it exists, otherwise no hardware back and home keys.
     */
    public static boolean hasNavigationBar() {
        Context context = App.getAppContext();
        // Resources.getSystem() still finds the android package's own resources when no app
        // context exists yet.
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        // getIdentifier returns 0 when the platform has no such resource, which skips straight to
        // the key check.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            try {
                return res.getBoolean(id);
            } catch (Resources.NotFoundException ignored) {
                // fall through to the key check
            }
        }
        // Reports a navigation bar only when both keys are missing; a device with a hardware back
        // key gives false.
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
    }

    /** True when the device has a hardware menu key. */
    public static boolean hasMenuKey() {
        Context context = App.getAppContext();
        if (context != null) {
            return ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_MENU);
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels for the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp to whole pixels on the context's density, rounded. */
    public static int dpToPx(Context context, int dp) {
        // E.g. 3 dp at density 1.5 is 4.5, which Math.round makes 5; 48 dp at density 2.0 is 96.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
