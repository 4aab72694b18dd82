/*
 * Draws an on/off toggle as a pill-shaped track with a round white thumb, at a fixed 52 by 30 dp
 * size. A press flips the state through setOn, which resets the fade start point, asks for a
 * redraw and tells the registered OnToggleListener. Each onDraw then moves the green overlay's
 * opacity and the thumb one step toward the new state. It calls invalidate again until the thumb
 * reaches its end, so the animation runs over a few frames without a separate animator.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class Switcher extends View {

	private OnToggleListener mOnToggleListener;
	
	int strokeWidth;
	int margin;
	Paint mPaint, mStrokePaint;
	
	/**
	 * Thumb centre offset from the left of the inset rectangle, in pixels; it starts at 0 and the
	 * first onDraw clamps it into the thumb's travel range.
	 */
	int mX;
	/**
	 * Opacity, from 0 to 255, of the on-colour layer painted over the off-coloured track; setOn
	 * sets its start value and onDraw steps it.
	 */
	int mAlpha = 0;
	int mOnColor = 0xff40cb67;
	int mOffColor = 0xffffffff;
	
	boolean mOn = false;
	Rect rect = new Rect();
	Path path = new Path();
	RectF rectF = new RectF();
	
	public Switcher(Context context) {
		super(context);
		init(null, 0);
	}
	
	public Switcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public Switcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		strokeWidth = 1;
		// Thumb inset is the stroke width plus 2 dp, e.g. 1 + 4 = 5 px at a density of 2.
		margin = strokeWidth + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources().getDisplayMetrics());
		setBackgroundColor(0);
		
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setColor(mOnColor);

		mStrokePaint = new Paint();
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setAntiAlias(true);
		mStrokePaint.setStrokeWidth(strokeWidth);
		mStrokePaint.setColor(0xffcccccc);
		
		mAlpha = 0;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // The measure specs are ignored, so the view is always this size, e.g. 104 by 60 px at a
	    // density of 2.
	    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, this.getResources().getDisplayMetrics());
	    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics());
	    this.setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		getDrawingRect(rect);
		// Diameter of the rounded ends: the height less both strokes, 58 px for a 60 px view.
		int r = rect.height() - strokeWidth * 2;
		
		path.reset();
		rectF.set(rect.left + strokeWidth, rect.top + strokeWidth, rect.left + strokeWidth + r, rect.top + strokeWidth + r);
		path.arcTo(rectF, 90, 180);
		rectF.set(rect.right - strokeWidth - r, rect.top + strokeWidth, rect.right - strokeWidth, rect.top + strokeWidth + r);
		// Without forceMoveTo, arcTo joins the end of the left half-circle to the start of the
		// right one with a straight top edge. Filling closes the contour along the bottom, but
		// stroking does not, so the bottom edge is added below as its own segment.
		path.arcTo(rectF, 270, 180);
		path.moveTo(rect.left + strokeWidth + r / 2, rect.bottom - strokeWidth);
		path.lineTo(rect.right - strokeWidth - r / 2, rect.bottom - strokeWidth);
	    
		mPaint.setColor(mOffColor);
	    canvas.drawPath(path, mPaint);
		canvas.drawPath(path, mStrokePaint);
		
	    // Steps of 85 take the opacity from 0 to 255, or back, in exactly three frames; the clamps
	    // keep it in range when it is already at an end.
	    mAlpha = mOn ? mAlpha + 255 / 3 : mAlpha - 255 / 3;
	    mAlpha = Math.max(mAlpha, 0);
	    mAlpha = Math.min(mAlpha, 255);
	    mPaint.setColor(Color.argb(mAlpha, Color.red(mOnColor), Color.green(mOnColor), Color.blue(mOnColor)));
		canvas.drawPath(path, mPaint);
		
		mPaint.setColor(Color.WHITE);
		
		rect.inset(margin, margin);
		// Thumb radius is half the inset height less the margin again, e.g. a 50 px inset height
		// gives 25 - 5 = 20 px, and its centre y of 25 + 5 = 30 is the middle of the 60 px view.
		r = (int) (rect.height() / 2) - margin;
		if (mOn) {
			// The thumb moves 10 px per frame up to width - r, e.g. from 20 to 74 in a 94 px wide
			// inset, which takes six frames.
			mX = Math.min(mX + 10, rect.width() - r);
			canvas.drawCircle(mX + rect.left, rect.height() / 2 + margin, r, mPaint);
			canvas.drawCircle(mX + rect.left, rect.height() / 2 + margin, r, mStrokePaint);
			
			// Only the thumb's travel keeps frames coming; the faster fade has ended by then.
			if (mX < rect.width() - r) invalidate();
		} else {
			mX = Math.max(mX - 10, r);
			canvas.drawCircle(mX + rect.left, rect.height() / 2 + margin, r, mPaint);
			canvas.drawCircle(mX + rect.left, rect.height() / 2 + margin, r, mStrokePaint);
			
			if (mX > r) invalidate();
		}
	}
	
	public boolean getOn() {
		return mOn;
	}
	
	/**
	 * Nothing happens when the state is unchanged, so the listener is told only of real changes,
	 * whether they come from code or a tap. Turning on starts the overlay clear and turning off
	 * starts it opaque, so the fade always runs from the old state.
	 */
	public void setOn(boolean on) {
		if (on != mOn) {
			mOn = on;
			mAlpha = mOn ? 0 : 255;
			invalidate();
			
			if (mOnToggleListener != null) {
				mOnToggleListener.onToggle(on);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// The state flips on the press itself, not on release.
		case MotionEvent.ACTION_DOWN:
			setOn(!mOn);
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void setOnToggleListener(OnToggleListener onToggleListener) {
		mOnToggleListener = onToggleListener;
	}
	
	public interface OnToggleListener {
		public abstract void onToggle(boolean on);
	}
}
