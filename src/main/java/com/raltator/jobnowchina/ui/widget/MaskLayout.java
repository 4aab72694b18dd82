/*
 * Shows a dimmed overlay with a clear, white-framed window around one anchor view and places a
 * guide view just below it. After addToParent and setAnchor, each layout pass recomputes the hole
 * from the window positions of the anchor and the mask, then moves the guide. Drawing paints four
 * dim bands around the hole before the children, so the guide stays on top. Any click, on the mask
 * or on the optional mask_ok child, removes the mask from its parent.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.raltator.jobnowchina.R;

/**
 * A one-time coach mark: it dims the whole screen except a hole around an anchor view and shows
 * its guide (the child R.id.mask_guide, else the first child) just below the anchor. Any tap
 * removes it.
 */
public class MaskLayout extends FrameLayout {

    private View mAnchor;
    private View mGuide;
    private final Rect mHole = new Rect();
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap in pixels between the anchor and the hole edge, and also between the hole and the guide.
     * The frame stroke is a third of it.
     */
    private final int mGap;

    public MaskLayout(Context context) {
        this(context, null);
    }

    public MaskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        mDimPaint.setColor(getResources().getColor(R.color.widget_mask_dark));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(mGap / 3f);
        mFramePaint.setColor(0xFFFFFFFF);
        // Being clickable makes the mask consume every touch, so nothing beneath it, the anchor
        // included, can be tapped while it is shown.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The guide is only looked up here, after inflation, so a mask built in code without
        // inflation has no guide.
        mGuide = findViewById(R.id.mask_guide);
        if (mGuide == null && getChildCount() > 0) {
            mGuide = getChildAt(0);
        }
        View ok = findViewById(R.id.mask_ok);
        if (ok != null) {
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** Puts the mask over the whole of parent (e.g. the activity's android.R.id.content). */
    public void addToParent(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The view left uncovered; the guide is placed under it. */
    public void setAnchor(View anchor) {
        mAnchor = anchor;
        // A new anchor needs a layout pass, since the hole and the guide position are only
        // computed in onLayout.
        requestLayout();
        invalidate();
    }

    /** Takes the mask off the screen. */
    public void dismiss() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateHole();
        // Example: with a width of 1080 and a hole from 700 to 1000, the hole's center 850 is past
        // 540, so a 400 wide guide starts at 600 and ends flush with the hole. The clamp then
        // keeps the guide inside 0..680.
        if (mGuide != null && !mHole.isEmpty()) {
            // Right edges line up when the anchor is in the right half, left edges otherwise.
            float x = mHole.centerX() > getWidth() / 2 ? mHole.right - mGuide.getWidth() : mHole.left;
            x = Math.max(0, Math.min(x, getWidth() - mGuide.getWidth()));
            mGuide.setX(x);
            mGuide.setY(mHole.bottom + mGap);
        }
    }

    private void updateHole() {
        mHole.setEmpty();
        // An anchor not yet laid out (width 0), or a mask with no size yet, leaves the hole empty,
        // and the whole mask is then dimmed.
        if (mAnchor == null || mAnchor.getWidth() == 0 || getWidth() == 0) {
            return;
        }
        int[] anchorPos = new int[2];
        int[] myPos = new int[2];
        mAnchor.getLocationInWindow(anchorPos);
        getLocationInWindow(myPos);
        // Subtracting the mask's own window position turns the anchor's window coordinates into
        // this view's coordinates.
        int l = anchorPos[0] - myPos[0];
        int t = anchorPos[1] - myPos[1];
        mHole.set(l - mGap, t - mGap, l + mAnchor.getWidth() + mGap, t + mAnchor.getHeight() + mGap);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (mHole.isEmpty()) {
            canvas.drawRect(0, 0, w, h, mDimPaint);
        } else {
            // The top and bottom bands span the full width and the side bands only the hole's
            // height. No area is dimmed twice, and the hole stays clear.
            canvas.drawRect(0, 0, w, mHole.top, mDimPaint);
            canvas.drawRect(0, mHole.bottom, w, h, mDimPaint);
            canvas.drawRect(0, mHole.top, mHole.left, mHole.bottom, mDimPaint);
            canvas.drawRect(mHole.right, mHole.top, w, mHole.bottom, mDimPaint);
            canvas.drawRect(mHole, mFramePaint);
        }
        super.dispatchDraw(canvas);
    }
}
