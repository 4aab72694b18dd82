/*
 * A horizontal bar of equal segments, one per child. A touch picks the segment, and the bar draws
 * its own rounded outline, dividers and a filled highlight behind the chosen child. mSelectedIndex
 * is the state shared by touch handling, layout (which recolors child text through selectItem) and
 * drawing. This bar calls the listener given to setOnClickListener only when a touch changes the
 * selection.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

/**
 * A simple segment button bar
 */
public class SegmentBar extends LinearLayout {

	public SegmentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SegmentBar(Context context) {
		super(context);
		init(null);
	}

	protected OnClickListener mListener;

	private float radius;
	private float lineWidth;

	protected void init(AttributeSet attrs) {
		// A corner radius of 10 dp and a stroke of 1 dp, converted to pixels once.
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		setOrientation(HORIZONTAL);

		// A transparent background leaves the visible shape to onDraw.
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		paint = new Paint();

	}

	public void setSelectedIndex(int selectedIndex) {
		this.mSelectedIndex = selectedIndex;
		invalidate();
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	protected int mSelectedIndex = 0;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Clearing child backgrounds lets the highlight drawn by this bar show through the
		// children.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundColor(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			Rect r = new Rect();
			// A touch outside every child leaves the index at 0, so it selects the first segment.
			int newIndex = 0;
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				child.getHitRect(r);
				boolean boo = r.contains(x, y);
				selectItem(child, boo);
				if (boo) {
					newIndex = i;
				}

			}

			// The listener fires only on a change; touching the already selected segment does
			// nothing further.
			if (newIndex != mSelectedIndex) {
				mSelectedIndex = newIndex;
				invalidate();
				if (mListener != null)
					mListener.onClick(this);
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.mListener = l;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Text colors are reapplied from mSelectedIndex on every layout.
			selectItem(child, i == mSelectedIndex);
		}

	}

	protected void selectItem(View item, boolean selected) {
		if (item instanceof TextView) {
			TextView tv = (TextView) item;
			tv.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.common_red));
			tv.setGravity(Gravity.CENTER);
		}
	}

	public static final int POS_LEFT = -1;
	public static final int POS_RIGHT = 1;
	public static final int POS_CENTER = 0;
	public static final int POS_FULL = -2;
	private Paint paint;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = canvas.getWidth(), height = canvas.getHeight();
		// Insetting by half the stroke keeps the outline inside the canvas.
		float pixel = lineWidth / 2;
		float widthMinus = width - pixel, heightMinus = height - pixel;

		canvas.save();

		paint.reset();
		// draw background

		paint.setStrokeWidth(lineWidth);
		paint.setDither(true);

		paint.setAntiAlias(true);
		// The white fill and stroke form the rounded background. The same path is stroked again in
		// the accent color below.
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		Path path = new Path();
		path.addRoundRect(new RectF(pixel, pixel, widthMinus, heightMinus),
				radius, radius, Path.Direction.CCW);
		canvas.drawPath(path, paint);

		// draw tab area
		paint.setColor(0xfff26d5f);
		paint.setStyle(Paint.Style.STROKE);

		path.reset();
		path.addRoundRect(new RectF(pixel, pixel, widthMinus, heightMinus),
				radius, radius, Path.Direction.CCW);
		// The minimum of 1 avoids dividing by zero when there are no children.
		int childCount = Math.max(getChildCount(), 1);
		// This uses integer division: width 301 with 3 children gives segments of 100, with
		// dividers at x = 100 and 200.
		float splitWidth = width / childCount;
		for (int i = 1; i < childCount; i++) {
			path.moveTo(i * splitWidth, pixel);
			path.lineTo(i * splitWidth, heightMinus);
		}
		canvas.drawPath(path, paint);

		// draw highlight item
		if (getChildCount() > 0) {
			path.reset();
			float left = mSelectedIndex * splitWidth;
			float right = mSelectedIndex * splitWidth + splitWidth;
			RectF rect = new RectF(left, pixel, right, heightMinus);
			rect.inset(pixel - 0.5f, 0);
			// Radii are given as x,y pairs per corner, clockwise from top-left. The first segment
			// rounds its left corners, the last rounds its right corners, and middle ones are
			// plain rectangles.
			if (mSelectedIndex == 0) {
				path.addRoundRect(rect, new float[] { radius, radius, 0, 0, 0,
						0, radius, radius }, Path.Direction.CCW);
			} else if (mSelectedIndex == getChildCount() - 1) {
				path.addRoundRect(rect, new float[] { 0, 0, radius, radius,
						radius, radius, 0, 0 }, Path.Direction.CCW);
			} else {
				path.addRect(rect, Path.Direction.CCW);
			}

			paint.setStyle(Paint.Style.FILL);

			canvas.drawPath(path, paint);
		}

		canvas.restore();
	}

	protected Drawable makeDrawable(float[] radiusArray, int color,
			boolean isFill) {
		// Builds a rounded-rectangle drawable with a 2 dp stroke; radiusArray uses the eight-value
		// RoundRectShape layout.
		RoundRectShape shape = new RoundRectShape(radiusArray, null, null);
		ShapeDrawable drawable = new ShapeDrawable(shape);

		Paint pnt = drawable.getPaint();
		pnt.setStyle(isFill ? Paint.Style.FILL : Paint.Style.STROKE);
		pnt.setColor(color);
		float width2px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		pnt.setStrokeWidth(width2px);
		pnt.setAntiAlias(true);
		pnt.setDither(true);
		return drawable;
	}
}
