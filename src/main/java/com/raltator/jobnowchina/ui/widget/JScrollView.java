package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class JScrollView extends ScrollView {
	private View.OnTouchListener onTouchListener;
	private GestureDetector gestureDetector = new GestureDetector(new Jcroll());

	public JScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Steals the touch only when ScrollView would and the move is at least as vertical as
		// horizontal, so horizontal swipes reach the children. Both checks run on every event, so the
		// detector sees the whole gesture.
		return super.onInterceptTouchEvent(ev) & gestureDetector.onTouchEvent(ev);
	}

	class Jcroll extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,	float distanceY) {
			return Math.abs(distanceY) >= Math.abs(distanceX);
		}	
	}
}
