/*
 * Holds a fixed colour and height plus a filled, anti-aliased Paint, and paints one rectangle per
 * draw call. The indicator view supplies the horizontal span and the bottom edge each frame.
 */
package com.raltator.jobnowchina.ui.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The bar a {@link ScrollIndicatorView} draws under its selected tab: a solid colour strip as wide
 * as the tab, {@code height} px high, along the bottom edge.
 */
public class ColorBar {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mColor;
    private final int mHeight;

    public ColorBar(Context context, int color, int height) {
        mColor = color;
        mHeight = height;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public int getColor() {
        return mColor;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Draws the bar between {@code left} and {@code right}, ending at {@code bottom}. */
    void draw(Canvas canvas, float left, float right, int bottom) {
        // The top is bottom minus the height, so a height of 6 with bottom 100 fills from 94 to
        // 100.
        canvas.drawRect(left, bottom - mHeight, right, bottom, mPaint);
    }
}
