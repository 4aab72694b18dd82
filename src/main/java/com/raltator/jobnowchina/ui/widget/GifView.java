/*
 * Plays a Movie decoded from a raw resource, drawing the frame for the elapsed time and
 * invalidating itself each frame until it is stopped. play loads the movie and resets the clock,
 * while start and stop toggle a flag that onDraw checks and show or hide the view.
 */
package com.raltator.jobnowchina.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

	private Movie gif;
	private long gifStart;
	private boolean ifStop = true;
	private boolean repeat = true;

	@SuppressLint("NewApi")
	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= 11) {
			// Draws through a software layer on API 11 and later.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Once a movie is loaded, the view takes the movie's own size whatever the parent's specs
		// are.
		if (gif != null)
			setMeasuredDimension(gif.width(), gif.height());
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (ifStop)
			return;
		long now = SystemClock.uptimeMillis();
		if (gifStart == 0) {
			gifStart = now;
		}
		if (gif != null) {
			int duration = gif.duration();
			// A zero duration is treated as 1000 ms, so the modulo below never divides by zero.
			if (duration == 0) {
				duration = 1000;
			}
			// Position within the loop: with a duration of 800 ms and 1900 ms elapsed, relTime is
			// 300.
			int relTime = (int) ((now - gifStart) % duration);
			// Without repeat, the last frame is held and no further invalidate is posted, so
			// drawing stops.
			if (!repeat && now - gifStart >= duration) {
				gif.setTime(duration);
				gif.draw(canvas, 0, 0);
			} else {
				gif.setTime(relTime);
				gif.draw(canvas, 0, 0);
				invalidate();
			}
		}

	}

	public void start() {
		ifStop = false;
		invalidate();
		this.setVisibility(View.VISIBLE);
	}

	public void stop() {
		ifStop = true;
		this.setVisibility(View.GONE);
	}

	public void play(int id, boolean repeat) {
		this.repeat = repeat;
		gif = Movie.decodeStream(getResources().openRawResource(id));
		// Zero makes the next onDraw take its own time as the start.
		gifStart = 0;
		start();
	}

}
