/*
 * Loading spinner that draws one half-circle arc and turns it a little on every draw, calling
 * invalidate from onDraw to request the next frame. Each step is worked out from the time since
 * the previous draw, so one full turn takes about mDuration milliseconds whatever the frame rate.
 * The view is forced square. An android:background color resource is kept as the circle background
 * color, while the view's own background is cleared.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 画一个圆弧旋转提示加载的View
 */
public class Indicator extends View {
	Paint mPaint;
	Rect mRect = new Rect();
	float mLineWidth;
	float mLineWidth2;
	float mDegree = 0;             // 旋转的角度
	float mSweep = 180;            // 一段弧的长度 （角度）
	long mTime = 0;                // 用于计算转过的角度
	long mDuration = 800;          // 旋转一周（360度）所需的时间

    int mBackgroundColor = 0xffcccccc;
    int mForegroundColor = 0xffffffff;

    public Indicator(Context context) {
		super(context);
		init(null);
	}
	
	public Indicator(Context context, AttributeSet attrs){
		super(context, attrs);
		init(attrs);
	}
	
	protected void init(AttributeSet attrs){
		if(attrs != null){
			int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0);
            if(id > 0){
                setCircleBackgroudColor(getResources().getColor(id));
            }
		}
		// Unit 1 is dp, so the stroke is 2 dp in pixels and mLineWidth adds 2 px; the inset below
		// then keeps the arc 1 px inside the edge, e.g. at density 3 the stroke is 6 px and the
		// inset 4 px.
		mLineWidth2 = TypedValue.applyDimension(1, 2.0F, getResources().getDisplayMetrics());
		mLineWidth = mLineWidth2 + 2;
		mPaint = new Paint();
		mPaint.setStrokeWidth(mLineWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
		setBackgroundColor(0);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both sides take the smaller measured side, so a 100 x 60 measurement becomes 60 x 60.
		int w = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(w, w);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// 在第一次绘制时候初始化getDrawingTime
		if(mTime == 0){
			mTime = getDrawingTime();
		}
		getDrawingRect(mRect);
		float r = Math.min(mRect.width(), mRect.height())/2;
        mPaint.setColor(mForegroundColor);
        mPaint.setStrokeWidth(mLineWidth2);

        // 圆心为（mRect.width()/2， mRect.heigth()/2），半径为(r-mLineWidth/2)
		RectF rect = new RectF(mRect.left, mRect.top, mRect.right, mRect.bottom);
		rect.inset(mLineWidth/2, mLineWidth/2);
        canvas.drawArc(rect, mDegree, mSweep, false, mPaint);


		float addDegrees = 0.0F;
		if (mTime > 0)
		{
		  // With the default 800 ms this is 0.45 degrees per millisecond, so a 16 ms frame adds
		  // 7.2 degrees.
		  addDegrees = (getDrawingTime() - mTime) * (360.0F / (float)mDuration);
		}
		mTime = getDrawingTime();
		mDegree += addDegrees;
		if(mDegree > 360){
			mDegree = 0;
		}
		// Requesting another draw here keeps the arc turning for as long as the view is drawn.
		invalidate();
	}

    public void setCircleBackgroudColor(int color){
        mBackgroundColor = color;
    }

    public void setCircleForegroundColor(int color){
        mForegroundColor = color;
    }
}
