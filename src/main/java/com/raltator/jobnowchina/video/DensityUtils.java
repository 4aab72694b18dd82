/*
 * Converts dp to pixels by delegating to DeviceCapabilities.dpToPx, so the recorder screen has one
 * rounding rule.
 */
package com.raltator.jobnowchina.video;

import android.content.Context;

/**
 * Density conversions for the recorder screen.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** dp to whole pixels on the context's density, rounded. */
    public static int dpToPx(Context context, int dp) {
        return DeviceCapabilities.dpToPx(context, dp);
    }
}
