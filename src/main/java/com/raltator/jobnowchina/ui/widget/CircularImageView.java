/*
 * Clips the ImageView's normal drawing to a circle centred in the padded content area, reusing one
 * Path per view instead of allocating on every draw. The flag and the view's size decide whether
 * clipping happens at all. setUrl only hands loading to VolleyManager.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raltator.jobnowchina.http.VolleyManager;

/**
 * An ImageView that draws its picture cropped to a circle (the largest circle that fits the
 * view). Circle cropping can be switched off, which makes it a plain ImageView.
 */
public class CircularImageView extends ImageView {

    private boolean mCircleEnable = true;
    private final Path mClipPath = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the picture is cropped to a circle (on by default). */
    public void setIsCircleEnable(boolean enable) {
        // Redraws only when the value actually changes.
        if (mCircleEnable != enable) {
            mCircleEnable = enable;
            invalidate();
        }
    }

    public boolean isCircleEnable() {
        return mCircleEnable;
    }

    /** Loads the picture at url as an avatar; a null or empty url leaves the picture as it is. */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            VolleyManager.getInstance().loadAvatar(url, this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero-sized view, before layout, has no circle to build, so it draws unclipped.
        if (!mCircleEnable || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // For a 100x80 view with padding 10 on every side: w is 80, h is 60, the radius is 30 and
        // the centre is (50, 40).
        float radius = Math.min(w, h) / 2f;
        mClipPath.reset();
        mClipPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, radius, Path.Direction.CW);
        // Saving and then restoring to this count removes the clip again, so anything drawn after
        // this view is not cut to the circle.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
