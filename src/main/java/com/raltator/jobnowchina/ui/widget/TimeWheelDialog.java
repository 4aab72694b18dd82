/*
 * Presents a bottom-anchored dialog with year, month and optional day wheels, and reports the pick
 * as a dash-separated, zero-padded string when it is dismissed. The constructors parse an optional
 * initial date, build the year list from 1960 through the current year, then derive the month list
 * from the chosen year and the day list from year and month. As each wheel settles, its fling
 * listener re-runs that derivation. The three position fields are shared by list building, show(),
 * the listeners and onDismiss.
 */
package com.raltator.jobnowchina.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.StringArrayAdapter;
import com.raltator.jobnowchina.ui.widget.wheel.TosGallery;
import com.raltator.jobnowchina.ui.widget.wheel.WheelView;
import com.raltator.jobnowchina.util.Logger;

import java.util.Calendar;

public class TimeWheelDialog extends  Dialog implements DialogInterface.OnDismissListener{

	private static final int INITYEAR = 1960; // begin of year
	public static final int YEAR_MONTH_DAY = 1;
	public static final int YEAR_MONTH = 2;

	private String title;
	/**
	 * The constructor without a model argument keeps this default, so it shows a day wheel.
	 */
	private int mModel = YEAR_MONTH_DAY;
	private TextView mTitleView;
	private WheelView mWheel,mWheel2,mWheel3;
	private TextView mCompleteView = null;
	private String[] datas1, datas2, datas3;
	private TimeSelectedEndCallBack callback;
	private StringArrayAdapter adapter3;
	/**
	 * Stored without leading zeros so they compare equal to the unpadded wheel labels such as "6".
	 */
	private String inityear,initmonth,initday;

	public TimeWheelDialog(Context context) {
		super(context);
	}

	public TimeWheelDialog(Context context, int themeResId,int model,String initdata) {
		super(context, themeResId);
		this.mModel = model;
		setCanceledOnTouchOutside(true);
		getInitdata(initdata);
		initDate();
	}

	public TimeWheelDialog(Context context, int themeResId,String initdata) {
		super(context, themeResId);
		setCanceledOnTouchOutside(true);
		getInitdata(initdata);
		initDate();
	}

	/**
	 * Expects a "year-month-day" string with at least three dash-separated parts; "1996-06-05"
	 * yields "1996", "6", "5". Only one leading zero is stripped, so "10" stays "10". An empty or
	 * null input leaves all three null, and the positions then stay 0.
	 */
	private void getInitdata(String initdata){
		if(!TextUtils.isEmpty(initdata)){
			String[] initarr = initdata.split("-");
			inityear = initarr[0];
			initmonth =initarr[1];
			if(initmonth.startsWith("0")){
				initmonth= initmonth.substring(1);
			}
			initday =initarr[2];
			if(initday.startsWith("0")){
				initday= initday.substring(1);
			}
		}
	}

	/**
	 * init first wheel which showing data
	 */
	private void initDate() {
		Calendar now = Calendar.getInstance();
		int end = now.get(Calendar.YEAR); // end of year

		// first wheel data
		datas1 = new String[end - INITYEAR + 1];
		// Entry i holds 1960 + i, so the last index, end - 1960, is the current year.
		for (int i = 0; i <= end - INITYEAR; i++) {
			String v = String.valueOf(INITYEAR + i);
			datas1[i] = v;
			// With no match, mPosition1 keeps its default 0, which selects 1960.
			if(v.equals(inityear)){
				mPosition1 = i;
			}
		}
		// Order matters: the month list depends on the year, and the day list on both year and
		// month.
		yearLinkToMonths();

		if (mModel == YEAR_MONTH_DAY) { // only the year-month-day model has a day wheel
			monthLinkToDays();
		}
	}

	/** set wheel data
	 */
	public void setDatas(String[] datas1, String[] datas2, String[] datas3) {
		// Replaces the arrays that onCreate binds to the wheels; the stored positions are not
		// recomputed here.
		this.datas1 = datas1;
		this.datas2 = datas2;
		this.datas3 = datas3;
	}

	public void setTimeSelectedEndCallBack(TimeSelectedEndCallBack callback) {
		this.callback = callback;
	}

	private boolean isStrArrayEmpty(String[] strs) {
		return (null == strs) || (strs.length == 0);
	}

	@Override
	public void setTitle(int resId) {
		// Cached so that onCreate can apply it when the title view does not exist yet.
		title = getContext().getString(resId);
		if (null != mTitleView) {
			mTitleView.setText(resId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_time_wheel_dialog);

		mTitleView = (TextView) findViewById(R.id.wheel_title);
		mTitleView.setText(TextUtils.isEmpty(title) ? "" : title);
		mCompleteView = (TextView) findViewById(R.id.wheel_complete);
		mCompleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// first
		mWheel = (WheelView) findViewById(R.id.wheel1);
		// An empty or null list hides the wheel instead of binding an adapter.
		if (this.isStrArrayEmpty(datas1)) {
			mWheel.setVisibility(View.GONE);
		} else {
			mWheel.setAdapter(new StringArrayAdapter(getContext(), datas1));
			mWheel.setOnEndFlingListener(mFlingListener1);
			
		}

		// second
		this.mWheel2 = (WheelView) findViewById(R.id.wheel2);
		if (this.isStrArrayEmpty(datas2)) {
			this.mWheel2.setVisibility(View.GONE);
		} else {
			mWheel2.setAdapter(new StringArrayAdapter(getContext(), datas2));
			this.mWheel2.setOnEndFlingListener(mFlingListener2);
			
			mWheel.setSelection(mPosition2);
			
		}
		
		mWheel3 = (WheelView) findViewById(R.id.wheel3);
		if (mModel == YEAR_MONTH_DAY) {
			if (this.isStrArrayEmpty(datas3)) {
				mWheel3.setVisibility(View.GONE);
			} else {
				adapter3 = new StringArrayAdapter(getContext(), datas3);
				mWheel3.setAdapter(adapter3);
				mWheel.setSelection(mPosition3);

				mWheel3.setOnEndFlingListener(mFlingListener3);
			}
		} else {
			mWheel3.setVisibility(View.GONE);
			findViewById(R.id.day_text).setVisibility(View.GONE);
		}
		// The complete button and an outside touch both close through dismiss(), so both paths end
		// in onDismiss and the callback.
		setOnDismissListener(this);
	}
	/**
	 * Zero-based indexes into datas1, datas2 and datas3, kept current by the build methods and the
	 * fling listeners.
	 */
	int mPosition1,mPosition2,mPosition3;

	@Override
	public void show() {
		super.show();
		
		// super.show() creates the views on first use, so the wheels exist here and the saved
		// positions can be applied.
		mWheel.setSelection(mPosition1);
		mWheel2.setSelection(mPosition2);
		mWheel3.setSelection(mPosition3);

		// set window size
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Makes the dialog span the full screen width; together with BOTTOM gravity it acts as a
		// bottom sheet.
		int windowWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		lp.width = windowWidth;

		// set gravity and animation
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.DialogAnimation);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// Any exception while reading the selected views is logged, and the callback is then not
		// invoked.
		try {
			StringBuilder sb = new StringBuilder();
			TextView year = (TextView)mWheel.getSelectedView();
			String mon = ((TextView)mWheel2.getSelectedView()).getText().toString();
			// Pads to two digits: "6" becomes "06", so the result looks like "1996-06-05".
			if(mon.length() == 1){
				mon ="0"+mon;
			}
			sb.append(year.getText().toString()).append("-")
					.append(mon);

			if (mModel == YEAR_MONTH_DAY) {
				String day = ((TextView)mWheel3.getSelectedView()).getText().toString();
				if(day.length() == 1){
					day ="0"+day;
				}
				sb.append("-").append(day);
			}

			if (null != callback) {
				// Besides the date string, passes the year wheel index.
				callback.timeSelectedEnd(sb.toString(),mPosition1);
			}
		} catch (Exception e) {
			Logger.error("", e.getMessage());
		}
		}

	/**
	 * linkage of first item changed
	 */
	private TosGallery.OnEndFlingListener mFlingListener1 = new TosGallery.OnEndFlingListener() {

		@Override
		public void onEndFling(TosGallery v) {
			TosGallery view = (TosGallery) v;
			mPosition1 = view.getSelectedItemPosition();
			// A new year can change the month count, because the current year is capped at the
			// current month. It can also change February's length, so months are rebuilt first and
			// days after.
			yearLinkToMonths();
			if (mModel == YEAR_MONTH_DAY) {
				monthLinkToDays();
			}
		}
	};

	/**
	 * month item changed
	 */
	private TosGallery.OnEndFlingListener mFlingListener2 = new TosGallery.OnEndFlingListener() {

		@Override
		public void onEndFling(TosGallery v) {
			TosGallery view = (TosGallery) v;
			mPosition2 = view.getSelectedItemPosition();
			monthLinkToDays();
		}
	};

	/**
	 * day item changed
	 */
	private TosGallery.OnEndFlingListener mFlingListener3 = new TosGallery.OnEndFlingListener() {

		@Override
		public void onEndFling(TosGallery v) {
			mPosition3 = v.getSelectedItemPosition();
		}
	};

	/**
	 * year and month linkage
	 */
	final void yearLinkToMonths() {
		boolean isThisYear = false;
		Calendar calendar = Calendar.getInstance();
		int thisYear = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;

		// Parses the year label at mPosition1; datas1 must be filled before this runs.
		if(thisYear == Integer.parseInt(datas1[mPosition1])){
			isThisYear = true;
		}
		// For the current year, the list stops at the current month: in March it holds "1" to "3".
		// Every other year gets all 12.
		int monNum = isThisYear ? m :12;
		datas2 = new String[monNum];
		for (int i = 1; i < monNum+1; i++) {
			String v = String.valueOf(i);
			datas2[i - 1] = v;
			// While an initial month is set and exists in the list, each rebuild moves mPosition2
			// back to it.
			if(v.equals(initmonth)){
				mPosition2 = i - 1;
			}
		}

		// Null while the constructor runs before onCreate, so only the data and position are
		// prepared then.
		if (null != this.mWheel2) {
			mWheel2.setAdapter(new StringArrayAdapter(getContext(), datas2));
			// If the old month index is past the shorter list, for example 11 when only 3 months
			// remain, the position falls back to 0, the first month.
			if (mPosition2 < datas2.length) {
				mWheel2.setSelection(mPosition2);
			} else {
				mPosition2 = 0;
			}
		}
	}

	/**
	 * month and day linkage
	 */
	final void monthLinkToDays() {
		Calendar calendar = Calendar.getInstance();
		// Pinning the day to 1 first stops a current day such as 31 from rolling a February
		// setting over into March.
		calendar.set(Calendar.DAY_OF_MONTH, 1); // keep the chosen month from rolling over
		calendar.set(Calendar.YEAR, Integer.parseInt(datas1[mPosition1])); // year
		calendar.set(Calendar.MONTH, Integer.parseInt(datas2[mPosition2]) - 1); // month
		// Yields 28 to 31 for the chosen month, for example 29 for a leap-year February.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		datas3 = new String[maxDays];
		for (int i = 1; i < maxDays+1; i++) {
			String v = String.valueOf(i);
			datas3[i - 1] = v;
			if(v.equals(initday)){
				mPosition3 = i - 1;
			}
		}

		if(null != mWheel3){
			mWheel3.setAdapter(new StringArrayAdapter(getContext(), datas3));
			
			// As with months, a day index beyond the new length, such as 30 when only 28 days
			// remain, falls back to 0.
			if( mPosition3 < datas3.length){
				mWheel3.setSelection(mPosition3);
			}else{
				mPosition3 = 0;
			}
		}
	}

	/**
	 * Compares numerically, so "06" matches "6". Returns the first matching index, or 0 when none
	 * matches. The clamp keeps the result within the array bounds.
	 */
	private int searchWheelPos(String selected, String[] datas) {
		int position = 0;
		for (int i = 0; i < datas.length; i++) {
			if (Integer.valueOf(selected).intValue() == Integer.valueOf(datas[i]).intValue()) {
				position = i;
				break;
			}
		}

		return Math.min(datas.length - 1, Math.max(0, position));
	}

	private int searchWheelPos(String selected, WheelView wheel) {
		return this.searchWheelPos(selected, ((StringArrayAdapter) wheel.getAdapter()).getItems());
	}

	/**
	 * select target date in slide wheel
	 */
	public void selectDate(String year, String month) {
		// Needs the wheels looked up in onCreate, so it is only usable after the dialog has been
		// created.
		mWheel.setSelection(searchWheelPos(year, mWheel), false);
		mWheel2.setSelection(searchWheelPos(month, mWheel2), false);
	}

	// input like 1996-06
	public void selectDate(String date) {
		// Only the first two parts are used: "1996-06" selects year 1996 and month 6.
		String[] ss = date.split("-");
		this.selectDate(ss[0], ss[1]);
	}

	/**
	 * Receives the formatted date together with the year wheel index when the dialog closes.
	 */
	public static interface TimeSelectedEndCallBack {
		void timeSelectedEnd(String date, int mPosition1);
	}
}
