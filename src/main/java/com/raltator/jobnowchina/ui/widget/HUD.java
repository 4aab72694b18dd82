/*
 * Keeps one process-wide loading overlay: a full-screen popup with a spinning icon and a text
 * label, shown over a given view. getInstance creates it from the first context and afterwards
 * only refreshes a weak reference to the latest one. showLoading shows it once until dismiss
 * resets the loading flag, removes pending callbacks and discards the popup. The next show then
 * inflates the popup again from the stored context.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

import java.lang.ref.WeakReference;

public class HUD {

	private static final int TIME_OUT = 50000;
	private PopupWindow mPop = null;

	private static HUD mHUD;
	private Handler mHandler = new Handler();
	private boolean isLoading;
	WeakReference<Context> mCtx;

	private HUD(Context act) {
		initPop(act);
	}

	private void initPop(Context ctx) {
		View v = LayoutInflater.from(ctx).inflate(R.layout.view_hud, null);
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// onTouch消费事件，防止点击穿透到底层listview
				return true;
			}
		});
		mPop = new PopupWindow(v);
		mPop.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPop.setOutsideTouchable(true);
		// The background is transparent, and the popup is not focusable, so focus stays with the
		// window beneath.
		mPop.setBackgroundDrawable(new ColorDrawable(0));
		mPop.setFocusable(false);
	}

	public static HUD getInstance(Context ctx) {
		if (mHUD == null) {
			mHUD = new HUD(ctx);
		}
		// Only the first call's context inflates the popup; later calls just replace the weak
		// reference used if the popup has to be rebuilt.
		mHUD.mCtx = new WeakReference<Context>(ctx);
		return mHUD;
	}

	public HUD showLoading(View v) {
		return showLoading(v, null);
	}

	public HUD showLoading(View v, final String text) {
		// Calls made while loading return without changing the text or showing the popup again.
		if (!isLoading) {
			isLoading = true;
			if (mPop == null) {
				initPop(mCtx.get());
			}
			if (mPop != null) {
				TextView contentTV = (TextView) mPop.getContentView().findViewById(R.id.text);
				// The one-argument overload passes null, which clears the label.
				contentTV.setText(text);

				View imgv = mPop.getContentView().findViewById(R.id.icon);

				// Spins the icon about its center once per second, at a constant rate and without
				// end.
				RotateAnimation anim = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(1000);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setInterpolator(new LinearInterpolator());
				imgv.startAnimation(anim);

				mPop.showAtLocation(v, Gravity.CENTER, 0, 0);
			}

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
				}
			}, TIME_OUT);
		}
		return this;
	}

	public boolean isShowing() {
		return mPop != null ? mPop.isShowing() : false;
	}

	/**
	 * Same as {@link #dismiss(Context)}, for callers holding a FragmentActivity.
	 */
	public static void dismissDefault(FragmentActivity activity) {
		dismiss(activity);
	}

	public static void dismiss(Context ctx) {
		// Goes through getInstance, so it creates the instance if none exists and replaces the
		// stored context with ctx.
		HUD mHUD = getInstance(ctx);
		mHUD.isLoading = false;
		mHUD.mHandler.removeCallbacksAndMessages(null);
		if (mHUD.mPop != null) {
			mHUD.mPop.dismiss();
			// With the popup set to null, the next showLoading inflates a fresh one.
			mHUD.mPop = null;
		}
	}
}
