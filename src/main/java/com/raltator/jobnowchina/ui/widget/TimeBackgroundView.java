/*
 * Draws a pill-shaped coloured background behind a TextView's text, with white 12-unit text
 * centred on it. onMeasure turns the measured size into two squares for the rounded ends and two
 * corner points. onDraw builds the shape from these values, fills it, and then lets the TextView
 * draw the text over it.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

public class TimeBackgroundView extends TextView {
    private Paint mPaint;
    private Path mPath;
    private RectF mRectF,mRectF2;
    int width,height;
    int[] p1,p3;
    boolean init;
    public TimeBackgroundView(Context context) {
        super(context);
        init();
    }

    public TimeBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        mPaint = new Paint();
        mPath = new Path();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.time_bg));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        setTextColor(Color.WHITE);
        setTextSize(12);
        setGravity(Gravity.CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        // The ends are half-circles of radius height / 2, e.g. a 40 by 120 px view has squares at
        // x 0 to 40 and 80 to 120.
        int radius  = height/2;
        width = getMeasuredWidth();
        mRectF = new RectF(0, 0, height, height);
        mRectF2 = new RectF(width -height, 0, width , height);
        // p1 is the bottom point where the left half-circle starts; p3 is the top point where the
        // right half-circle starts.
        p1 = new int[]{radius,height};
        p3 = new int[]{width - radius,0};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(Math.round(p1[0]), Math.round(p1[1]));
        // The first contour is the left half-circle from bottom to top, then the top edge to p3;
        // filling closes it back to p1 along a diagonal.
        mPath.arcTo(mRectF,-270,180 ,false);
        mPath.lineTo(p3[0],p3[1]);
        mPath.moveTo(Math.round(p1[0]), Math.round(p1[1]));
        // arcTo without forceMoveTo joins p1 to the top of the right half-circle along the same
        // diagonal. The second contour therefore fills the other side of that diagonal, and
        // together the two make the whole pill.
        mPath.arcTo(mRectF2,-90,180 ,false);
        mPath.lineTo(p1[0],p1[1]);
        canvas.drawPath(mPath,mPaint);
        // The background is painted first, so the text lands on top.
        super.onDraw(canvas);
    }


}
