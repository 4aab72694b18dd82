/*
 * Builds view backgrounds in code. createRoundRectDrawable makes one filled rectangle with
 * optional corner radii. The state-list builders each put three such rectangles into a
 * StateListDrawable: the pressed colour for both the pressed and the selected state, and the
 * normal colour for every other state. Corner radii are chosen from the row's place in a menu or
 * from a bottom-only flag, and are then passed on unchanged. Every call returns new drawables, so
 * no two views share a background's mutable state through this class.
 */
package com.raltator.jobnowchina.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds built in code: solid shapes with rounded corners, and pressed/normal state lists of
 * them. Radii are in pixels; a radii array has eight values, an x/y pair per corner in the order
 * top-left, top-right, bottom-right, bottom-left (as GradientDrawable.setCornerRadii).
 */
public final class DrawableUtils {

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_DEFAULT = {};

    private DrawableUtils() {
    }

    /** A solid shape of color with the given eight corner radii (null means square corners). */
    public static GradientDrawable createRoundRectDrawable(int color, float[] radii) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(color);
        if (radii != null) {
            // The radii are copied into a fresh eight-value array, so later writes to the caller's
            // array cannot change the drawable, and shorter arrays are padded.
            d.setCornerRadii(copyRadii(radii));
        }
        return d;
    }

    /** Same as {@link #createRoundRectDrawable(int, float[])}. */
    public static GradientDrawable createRoundedDrawable(int color, float[] radii) {
        return createRoundRectDrawable(color, radii);
    }

    /**
     * A pressed/normal background for one row of a vertical menu of count rows, so that the rows
     * together form one rounded panel: a single row gets all four corners rounded, the first row
     * its top corners, the last row its bottom corners and the rows between none.
     */
    public static Drawable createMenuItemBackground(int radius, int normalColor, int pressedColor,
                                                    int count, int index) {
        // Example with count 3: index 0 gets the top corners, index 1 square corners, and index 2
        // the bottom corners. An index below 0 is treated as the first row, and one at or past
        // count - 1 as the last.
        float r = radius;
        float[] radii;
        if (count <= 1) {
            radii = new float[]{r, r, r, r, r, r, r, r};
        } else if (index <= 0) {
            radii = new float[]{r, r, r, r, 0, 0, 0, 0};
        } else if (index >= count - 1) {
            radii = new float[]{0, 0, 0, 0, r, r, r, r};
        } else {
            // A new float[8] holds only zeros, which gives square corners between rounded
            // neighbours.
            radii = new float[8];
        }
        return stateList(normalColor, pressedColor, radii);
    }

    /**
     * A pressed/normal background with corners of radius pixels: only the two bottom corners when
     * bottomOnly (a button along the bottom edge of a rounded dialog), otherwise all four.
     */
    public static Drawable createBackgroundDrawable(int radius, int normalColor, int pressedColor,
                                                    boolean bottomOnly) {
        float r = radius;
        float[] radii = bottomOnly ? new float[]{0, 0, 0, 0, r, r, r, r}
                : new float[]{r, r, r, r, r, r, r, r};
        return stateList(normalColor, pressedColor, radii);
    }

    private static StateListDrawable stateList(int normalColor, int pressedColor, float[] radii) {
        StateListDrawable list = new StateListDrawable();
        list.addState(STATE_PRESSED, createRoundRectDrawable(pressedColor, radii));
        // Selected uses the pressed colour, so a selected row looks the same as a pressed one.
        list.addState(STATE_SELECTED, createRoundRectDrawable(pressedColor, radii));
        // The empty state set matches any state. It must stay last, because StateListDrawable uses
        // the first entry that matches.
        list.addState(STATE_DEFAULT, createRoundRectDrawable(normalColor, radii));
        return list;
    }

    private static float[] copyRadii(float[] radii) {
        float[] out = new float[8];
        for (int i = 0; i < 8; i++) {
            // Short arrays repeat their last value, so {4, 6} becomes {4, 6, 6, 6, 6, 6, 6, 6}. An
            // empty array gives all zeros, and values past the eighth are dropped.
            out[i] = i < radii.length ? radii[i] : (radii.length > 0 ? radii[radii.length - 1] : 0);
        }
        return out;
    }
}
