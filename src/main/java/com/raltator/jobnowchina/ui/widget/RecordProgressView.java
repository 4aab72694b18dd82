/*
 * Animates a bar that fills from left to right over 20 seconds, with a fixed divider drawn at the
 * horizontal center, and reports through RecordCallBack once the time has run out. start resets
 * the elapsed time and begins a handler loop that adds 50 ms per message and redraws.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;

public class RecordProgressView extends View {

	private static final int TOTAL_TIME = 20 * 1000;

	private Paint mDividerPaint;

	private Paint mProgressPaint;

	private int mDividerWidth;

	int passTime;

	RecordCallBack callBack;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			passTime += 50;
			// The loop reposts itself every 50 ms until the elapsed time passes 20000. It then
			// calls the callback instead and stops posting.
			if (passTime <= TOTAL_TIME) {
				invalidate();
				mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 50);
			} else {
				if (callBack != null) {
					callBack.onRecordValid();
				}
			}
		};
	};

	public RecordProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mDividerWidth = DisplayUtils.toPx(1);
		mDividerPaint = new Paint();
		mDividerPaint.setColor(getResources().getColor(R.color.common_btn_color));
		mDividerPaint.setStyle(Paint.Style.FILL);
		mProgressPaint = new Paint(mDividerPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// The fill width is the elapsed share of the total, e.g. 5000 ms on a 400 px view gives
		// 100 px.
		canvas.drawRect(0, 0, passTime * width * 1.0f / TOTAL_TIME, height, mProgressPaint);
		canvas.drawRect(width / 2 - mDividerWidth / 2, 0, width / 2 + mDividerWidth / 2, height,
				mDividerPaint);
	}

	public void start() {
		passTime = 0;
		mHandler.sendEmptyMessage(0);
	}

	public void setRecordCallBack(RecordCallBack callBack) {
		this.callBack = callBack;
	}

	public interface RecordCallBack {
		public void onRecordValid();
	}

}
