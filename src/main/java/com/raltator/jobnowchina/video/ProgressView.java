/*
 * Horizontal bar that draws the segments of a MediaObject against a maximum duration. Each part
 * gets a width proportional to its length: removal-marked parts use the delete colour, and a thin
 * split line separates neighbouring parts. Until the recorded total reaches
 * MediaRecorderActivity.MIN_DURATION, a marker shows where that minimum falls. When showCursor is
 * set, an 8 px white cursor marks the end of the recording. The MediaObject passed to setData is
 * read on every draw, so owners call invalidate after changing it.
 */
package com.raltator.jobnowchina.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.raltator.jobnowchina.R;

import java.util.Iterator;

public class ProgressView extends View {

	private Paint fillPaint;
	private Paint cursorPaint;
	private Paint splitPaint;
	private Paint deletePaint;
	private Paint minPaint;
	private MediaObject mediaObject;
	private Handler handler;
	private int splitWidth;
	private int maxDuration;// 设置拍摄最大时间
	boolean showCursor;
	/**
	 * Recomputed on every draw from the MediaObject's total duration.
	 */
	public boolean exceedsMaxDuration;
	boolean detached;
	boolean hidden;

	private static final int MSG_SHOW = 0;
	private static final int MSG_HIDE = 1;

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new ProgressHandler(this);
		initPaints();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new ProgressHandler(this);
		initPaints();
	}

	public ProgressView(Context context) {
		super(context);
		handler = new ProgressHandler(this);
		initPaints();
	}

	private void initPaints() {
		fillPaint = new Paint();
		cursorPaint = new Paint();
		splitPaint = new Paint();
		deletePaint = new Paint();
		minPaint = new Paint();

		// Width of both the split lines and the minimum marker.
		splitWidth = DeviceCapabilities.dpToPx(getContext(), 1);

		setBackgroundColor(getResources().getColor(R.color.camera_bg));

		fillPaint.setColor(getResources().getColor(R.color.common_red));
		fillPaint.setStyle(Paint.Style.FILL);

		cursorPaint.setColor(getResources().getColor(R.color.white));
		cursorPaint.setStyle(Paint.Style.FILL);

		splitPaint.setColor(getResources().getColor(
				R.color.camera_progress_split));
		splitPaint.setStyle(Paint.Style.FILL);

		deletePaint.setColor(getResources().getColor(
				R.color.camera_progress_delete));
		deletePaint.setStyle(Paint.Style.FILL);

		minPaint.setColor(getResources().getColor(
				R.color.nav_bg));
		minPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int currentWidth = getMeasuredWidth();
		int currentHeight = getMeasuredHeight();
		int offset = 0;
		int duration = 0;// 拍摄过的时间总数
		if (mediaObject != null && mediaObject.getMedaParts() != null) {
			boolean hasNext;
			MediaObject.MediaPart mediaPart;
			Iterator<MediaObject.MediaPart> it = mediaObject.getMedaParts().iterator();
			hasNext = it.hasNext();
			// The bar is normally scaled to maxDuration; once the total passes it, the scale
			// becomes the total so parts never run past the edge.
			int allDuration = maxDuration;
			exceedsMaxDuration = false;
			if (mediaObject.getDuration() > maxDuration) {
				allDuration = mediaObject.getDuration();
				exceedsMaxDuration = true;
			}

			while (hasNext) {
				mediaPart = it.next();
				// e.g. with maxDuration 20000 and a 1000 px view, a 5000 ms part is 250 px wide.
				int width = (int) (mediaPart.getDuration() * 1F / allDuration * currentWidth);

				if (mediaPart.remove)// 删除的片段
					canvas.drawRect(offset, 0, offset + width, currentHeight,
							deletePaint);
				else if (exceedsMaxDuration)// 将到头
					canvas.drawRect(offset, 0, offset + width, currentHeight,
							fillPaint);
				else
					canvas.drawRect(offset, 0, offset + width, currentHeight,
							fillPaint);
				hasNext = it.hasNext();
				// The divider sits inside the right edge of each part except the last.
				if (hasNext) // 画中间的分割线，如果有的话
					canvas.drawRect(offset + width - splitWidth, 0, offset
							+ width, currentHeight, splitPaint);
				offset += width; // 下次
				// Removal-marked parts still count toward the total checked against the minimum.
				duration += mediaPart.getDuration();
			}
		}

		// marker for the minimum recording duration
		if (duration < MediaRecorderActivity.MIN_DURATION) {
			// With MIN_DURATION 10000 and maxDuration 20000 on a 1000 px bar, the marker sits at
			// 500 px.
			int minOffset = (int) (MediaRecorderActivity.MIN_DURATION * 1F/maxDuration * currentWidth);
			canvas.drawRect(minOffset, 0, minOffset+splitWidth, currentHeight,
					this.minPaint);
		}

		if (showCursor) {// 录制时候白色线
			// When the bar is full, the cursor is pulled back so it stays inside the view.
			if (offset + 8 >= currentWidth)
				offset = currentWidth - 8;
			canvas.drawRect(offset, 0, offset + 8, getMeasuredHeight(),
					cursorPaint);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		detached = false;

		// MSG_SHOW is queued on attach and removed on detach, so none is handled after the view
		// leaves the window.
		handler.sendEmptyMessage(MSG_SHOW);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;

		handler.removeMessages(MSG_SHOW);
	}

	public void setData(MediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Scale for onDraw; MediaRecorderActivity sets it to MAX_DURATION.
	 */
	public void setMaxDuration(int maxDuration){
		this.maxDuration = maxDuration;
	}

	public void hide() {
		hidden = true;
	}

	public void show() {
		hidden = false;
	}

}
