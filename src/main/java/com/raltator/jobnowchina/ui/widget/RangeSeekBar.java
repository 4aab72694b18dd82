/*
 * Subclasses the library's RangeSeekBar without changing it, so layouts and code can refer to it
 * from the app's widget package. Each constructor only passes its arguments to the matching
 * library constructor, and T is the number type of the selected values.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A seek bar with two thumbs that selects a range of numbers: the library's
 * org.florescu.android.rangeseekbar.RangeSeekBar (Maven
 * org.florescu.android.rangeseekbar:rangeseekbar-library:0.3.0) under the app's package. Its
 * range comes from the XML attributes absoluteMinValue/absoluteMaxValue (default
 * DEFAULT_MINIMUM 0 to DEFAULT_MAXIMUM 100) or setRangeValues.
 */
public class RangeSeekBar<T extends Number> extends org.florescu.android.rangeseekbar.RangeSeekBar<T> {

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
