/*
 * Makes GridView measure itself at full content height by replacing the height spec, while the
 * width spec passes through unchanged.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, for use inside scrolling containers (it never
 * scrolls itself).
 */
public class JGridView extends GridView {

    public JGridView(Context context) {
        super(context);
    }

    public JGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height makes GridView measure every row.
        int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expand);
    }
}
