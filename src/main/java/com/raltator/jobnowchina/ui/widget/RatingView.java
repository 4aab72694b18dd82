/*
 * Draws a row of five square star icons: a gray icon in every slot, and a lit icon over each slot
 * below the rating. Touches can optionally set that rating. init reads every setting from styled
 * attributes. onMeasure, onDraw and onTouchEvent share the unit size, margin and mStartX, so the
 * drawn slots and the touch mapping line up.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raltator.jobnowchina.R;

/**
 * The Class RatingView.
 */
public class RatingView extends View {
	
	/**
	 * When false, onTouchEvent returns false and the rating changes only through setRate or the
	 * attributes.
	 */
	private boolean mClickable = false;
	
	private float mRate;
	
	private Drawable mImageLight;
	
	private Drawable mImageGray;
	
	private int mUnitSize;
	
	private int mUnitMargin = 2;
	
	private int mStartX;

	private final float mMaxRate = 5;

	/**
	 * Instantiates a new rating view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public RatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Instantiates a new rating view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	/**
	 * Instantiates a new rating view.
	 *
	 * @param context the context
	 */
	public RatingView(Context context) {
		super(context);
		init(null, 0);
	}

	/**
	 * Loads the styled attributes.
	 *
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.RatingView, defStyle, 0);
		mClickable = a.getBoolean(5, mClickable);
		mRate = a.getFloat(0, 0);
		mImageLight = a.getDrawable(4);
		mImageGray = a.getDrawable(3);
		if (mImageGray == null) {
			mImageGray = getResources().getDrawable(R.drawable.star_off);
		}
		// The density is cast to int before multiplying, so a density of 1.5 gives 1 * 2 = 2
		// pixels. A dimension attribute at index 2 replaces this default.
		mUnitMargin = (int) getResources().getDisplayMetrics().density
				* mUnitMargin;
		mUnitMargin = (int) a.getDimension(
				2, mUnitMargin);
		mUnitSize = (int) a.getDimension(1,
				mImageGray.getMinimumWidth());
		a.recycle();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only a wrap_content width is computed here: five icons plus four gaps. For example, unit
		// 40 and margin 4 give 5*40 + 4*4 = 216 wide and 40 high. Other widths use the standard
		// measurement.
		if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			setMeasuredDimension(
					(int) (mMaxRate * mUnitSize + (mMaxRate - 1) * mUnitMargin),
					mUnitSize);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int iconWidth = mUnitSize;
		final int iconMargin = mUnitMargin;
		if (mImageLight != null) {
			if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				mStartX = 0;
			} else {
				mStartX = 0;
			}
			int left = mStartX;
			for (int i = 0; i < mMaxRate; i++) {
				mImageGray.setBounds(left, 0, left + iconWidth, iconWidth);
				mImageGray.draw(canvas);
				// Any slot whose index is below the rating is lit, so a fractional rating rounds
				// up: 2.5 lights slots 0, 1 and 2.
				if (i < mRate) {
					mImageLight.setBounds(left, 0, left + iconWidth, iconWidth);
					mImageLight.draw(canvas);
				}
				left += iconMargin + iconWidth;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mClickable == false) {
			return false;
		}
		final float x = event.getX();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The rating is the number of icon-plus-gap units up to the touch point, rounded up
			// and clamped to 0..5. With unit 40 and margin 4, x = 90 gives ceil(90/44) = 3.
			mRate = Math.max(0, Math.min(mMaxRate, (int) Math.ceil((x - mStartX) / (mUnitSize + mUnitMargin))));
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			mRate = Math.max(0, Math.min(mMaxRate, (int) Math.ceil((x - mStartX) / (mUnitSize + mUnitMargin))));
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
	public float getRate() {
		return mRate;
	}
	public void setRate(int rate) {
		//rate的最大值为5
		this.mRate = rate>mMaxRate?(int)mMaxRate:rate;
		invalidate();
	}
}
