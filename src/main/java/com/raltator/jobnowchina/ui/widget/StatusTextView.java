/*
 * Draws a TextView on a white rounded background with a rounded outline in the text colour. The
 * StatusText attribute at index 0 picks the outline shape: type 0 gives a pill, anything else,
 * including the default -1, gives 2dp corners.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.DrawableUtils;

public class StatusTextView extends TextView {
    private int mType;

    public StatusTextView(Context context) {
        super(context);
        init(null);
    }

    public StatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StatusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public StatusTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        mType = -1;
        if (attrs != null) {
            TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.StatusText);
            mType = ta.getInt(0,-1);
            ta.recycle();
        }
        // Eight radii of 1000, two per corner, give the background the same very round corners
        // whatever mType is.
        setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(Color.WHITE, new float[]{1000f,1000f,1000f,1000f,1000f,1000f,1000f,1000f}));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.Style oldStyle = getPaint().getStyle();
        // The text paint switched to STROKE draws the outline in the text colour; restoring the
        // old style keeps later text drawing filled.
        getPaint().setStyle(Paint.Style.STROKE);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // Example: a 40px-tall view of type 0 gets radius 20, giving semicircular ends.
        int radius = mType == 0 ? height/2 : DisplayUtils.dipToPx(2);
        canvas.drawRoundRect(new RectF(0,0,width,height), radius , radius, getPaint());
        getPaint().setStyle(oldStyle);
    }
}
