/*
 * Draws a filled pie wedge over the image to show progress. setProgress stores a fraction and
 * invalidates the view, and onDraw sweeps clockwise from the top by 360 degrees times that
 * fraction, inside a circle inset by a 3 dp padding.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;

public class ProgressImageView extends ImageView {

    private float percent = 0f;
    private Paint mPaint;

    private int padding = 3;

    public ProgressImageView(Context context) {
        super(context);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.circle_progress_bg));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        padding = DisplayUtils.dpToPx((float) padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int radius = width / 2;
        // Bounds run from padding to 2*radius - padding on both axes, with height taken from the
        // width, so the view is expected to be square; width 100 and padding 6 give the box (6, 6,
        // 94, 94).
        RectF rectF = new RectF(radius - (radius - padding), radius - (radius - padding), radius - padding + radius, radius + (radius - padding));

        // A fraction of 0 draws nothing; 0.25 draws a 90-degree wedge starting at -90 degrees, the
        // top of the circle.
        if (percent != 0f) {
            canvas.drawArc(rectF, -90F, 360f * percent, true, mPaint);
        }
    }

    public void setProgress(float percent) {
        this.percent = percent;
        invalidate();
    }
}
