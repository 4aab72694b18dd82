/*
 * Shows one ImageView dot per page in a centered horizontal row and keeps only the current dot
 * selected. Every setter of count, drawable, size or padding stores its value and calls rebuild.
 * rebuild drops all dots and creates them again from the stored values, so the setters can be
 * called in any order.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page dots. Each dot shows the drawable given to {@link #setDrawableRes(int)} (a
 * selector: its selected state marks the current page). Sizes and paddings are in pixels.
 */
public class PointWidget extends LinearLayout {

    private int mDrawableRes;
    private int mCount;
    private int mCurrent;
    /**
     * Until setPointSize is called, each dot wraps its drawable.
     */
    private int mPointWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mPointHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mPadLeft, mPadTop, mPadRight, mPadBottom;

    public PointWidget(Context context) {
        super(context);
        init();
    }

    public PointWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** The drawable of every dot; its state_selected look marks the current page. */
    public void setDrawableRes(int res) {
        mDrawableRes = res;
        rebuild();
    }

    /** How many dots; the first one becomes current. A count below 2 shows no dots. */
    public void setPointCount(int count) {
        mCount = count;
        mCurrent = 0;
        rebuild();
    }

    /** Marks dot index as the current page. */
    public void setPoint(int index) {
        mCurrent = index;
        // Only the existing dots change state; no rebuild happens. An index outside 0..count-1
        // leaves every dot unselected. The stored index is also used by the next rebuild.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    /** Space around each dot, in pixels. */
    public void setPointPadding(int left, int top, int right, int bottom) {
        mPadLeft = left;
        mPadTop = top;
        mPadRight = right;
        mPadBottom = bottom;
        rebuild();
    }

    /** Size of each dot, in pixels. */
    public void setPointSize(int width, int height) {
        mPointWidth = width;
        mPointHeight = height;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        // A count of 0 or 1 leaves the row empty, as a single page needs no indicator.
        if (mCount < 2) {
            return;
        }
        for (int i = 0; i < mCount; i++) {
            ImageView dot = new ImageView(getContext());
            // With no drawable set, the dots are empty ImageViews that are still sized and spaced
            // by their layout params.
            if (mDrawableRes != 0) {
                dot.setImageResource(mDrawableRes);
            }
            dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams lp = new LayoutParams(mPointWidth, mPointHeight);
            // The padding becomes each dot's margin, so two neighbouring dots are spaced by the
            // right value plus the left value.
            lp.setMargins(mPadLeft, mPadTop, mPadRight, mPadBottom);
            dot.setSelected(i == mCurrent);
            addView(dot, lp);
        }
    }
}
