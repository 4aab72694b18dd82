/*
 * Draws two divider lines across the wheel on top of the gallery's own drawing, so the middle row
 * is framed as the selection. The lines are one item height apart and centred in the padded area.
 * Every constructor sets up the paint once through init, and each draw reuses it.
 */
package com.raltator.jobnowchina.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.raltator.jobnowchina.R;

/**
 * The picker wheel of the *WheelDialog screens: a {@link TosGallery} that marks the selected row
 * in the middle with a line above and below it.
 */
public class WheelView extends TosGallery {

    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mDividerPaint.setColor(getResources().getColor(R.color.listwidgets_wheel_divider));
        // The stroke is one density-independent pixel converted to pixels, so the lines keep the
        // same physical thickness on every screen density.
        mDividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines are drawn after the children so they sit over the items.
        super.dispatchDraw(canvas);
        int itemHeight = getItemHeight();
        // Nothing is drawn while the gallery reports no positive item height.
        if (itemHeight <= 0) {
            return;
        }
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centre = getPaddingTop() + innerHeight / 2f;
        // Example: height 300, padding 10 top and bottom, item height 60 gives centre 150 and
        // lines at y 120 and 180.
        float top = centre - itemHeight / 2f;
        float bottom = centre + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, mDividerPaint);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, mDividerPaint);
    }
}
