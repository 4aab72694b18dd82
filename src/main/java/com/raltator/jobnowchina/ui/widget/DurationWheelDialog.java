/*
 * Shows a bottom-anchored dialog with four wheels for picking a start year and month and an end
 * year and month, where the end year may also be a localized "now" entry. initDate fills the year
 * and month arrays when the dialog is built, and onCreate attaches them to the wheels. When a
 * fling ends, the wheel's listener calls largeIf, which snaps the start back to the end or the end
 * up to the start whenever they cross. Moving the end year first rebuilds the end-month list
 * through relinkEndMonths. On dismiss, onDismiss formats the chosen range and passes it, with both
 * times in milliseconds, to the registered callback.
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
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.ui.widget.wheel.TosGallery;
import com.raltator.jobnowchina.ui.widget.wheel.WheelView;

import java.util.Calendar;

public class DurationWheelDialog extends Dialog implements
		DialogInterface.OnDismissListener {

	/**
	 * Receives the range in onDismiss; if it was never set, nothing is reported.
	 */
	private SelectedEndCallBack callback;
	private String title;
	/**
	 * Start years as strings, ascending from INITYEAR through the current year.
	 */
	private String[] datas1;
	/**
	 * Start months as unpadded strings "1", "2" and so on, up to 12, or up to the current month
	 * when the start year is this year.
	 */
	private String[] datas2;
	/**
	 * End years, ending with the localized "now" string as the last entry.
	 */
	private String[] datas3;
	/**
	 * End months; while "now" is selected, the end-month wheel shows an empty adapter instead of
	 * this array.
	 */
	private String[] datas4;
	private static final int INITYEAR = 1960;
	private WheelView mWheel, mWheel2, mWheel3, mWheel4;
	private TextView mTV, yTV;
	private TextView mTitleView;
	private int selection = -1;
	/**
	 * Indices into datas1 to datas4 that mirror the wheels' selections. They are refreshed only on
	 * fling ends and in selectDates, so the rebuild methods reset or clamp them when a list
	 * shrinks.
	 */
	private int mPosition1, mPosition2, mPosition3, mPosition4;
	private TextView mCompleteView = null;

	/**
	 * A fling on either start wheel counts as moving the start, so type 1 is passed.
	 */
	private TosGallery.OnEndFlingListener mFlingListener1 = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			largeIf(1);
		}
	};
	private TosGallery.OnEndFlingListener mFlingListener2 = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			largeIf(1);
		}
	};
	/**
	 * The end-month list is rebuilt for the new end year before largeIf compares the dates.
	 */
	private TosGallery.OnEndFlingListener mFlingListener3 = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			relinkEndMonths();
			largeIf(2);
		}
	};
	private TosGallery.OnEndFlingListener mFlingListener4 = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			largeIf(2);
		}
	};

	/**
	 * This constructor skips initDate, so every array stays null and onCreate hides all four
	 * wheels.
	 */
	public DurationWheelDialog(Context context) {
		super(context);
	}

	public DurationWheelDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		initDate();
	}

	public DurationWheelDialog(Context context, int theme, int selection) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		this.selection = selection;
		initDate();
	}

	/**
	 * For a current year Y, datas1 gets Y - 1959 entries, so the start defaults to position 0, the
	 * year 1960.
	 */
	private void initDate() {
		int startYear = INITYEAR;
		int endYear = Calendar.getInstance().get(Calendar.YEAR);
		datas1 = new String[endYear - startYear + 1];
		int index = 0;
		for (; startYear <= endYear; startYear++) {
			datas1[index++] = String.valueOf(startYear);
		}
		yearLinkToMonths();
		linkNow(true);
	}

	/**
	 * Derives the end-year and end-month lists from the selected start. For a start of 1960-1,
	 * nextStartMonth is 2, the end years run from 1960 to this year plus "now", and the end months
	 * are "2" to "12", which is 11 entries. A December start in an earlier year begins the end
	 * years at the next year, with all 12 months.
	 */
	private void linkNow(boolean initial) {
		int yearFrom = Integer.parseInt(datas1[mPosition1]);
		int monthFrom = Integer.parseInt(datas2[mPosition2]);
		// When not initial, the lists are left alone if "now" is chosen or the end already comes
		// after the start.
		if (!initial) { // check if need to change of now and present
			if (datas3[mPosition3].equals(getContext().getString(R.string.now)))
				return; // "now" does not need to link.
			int yearTo = Integer.parseInt(datas3[mPosition3]);
			int monthTo = Integer.parseInt(datas4[mPosition4]);
			if (yearFrom < yearTo || (yearFrom == yearTo && monthFrom < monthTo))
				return; // update to now require that the end YM is bigger
		}
		int thisyear = Calendar.getInstance().get(Calendar.YEAR);
		int nextStartMonth = 1;
		
		if (monthFrom == 12) {
			if (thisyear != yearFrom) {
				yearFrom++;
			}
		} else {
			nextStartMonth = monthFrom + 1;
		}
		// One slot for each year from yearFrom through this year inclusive, plus one for "now".
		datas3 = new String[thisyear - yearFrom + 2];
		int index = 0;
		for (; yearFrom <= thisyear; yearFrom++) {
			datas3[index++] = String.valueOf(yearFrom);
		}
		datas3[index++] = getContext().getString(R.string.now);
		// The wheel is null before onCreate, and onCreate attaches datas3 itself.
		if (null != mWheel3) {
			mWheel3.setAdapter(new StringArrayAdapter(getContext(), datas3));
		}
		yearLinkToMonths2(nextStartMonth);
	}

	public void setSelectedEndCallBack(SelectedEndCallBack callBack) {
		this.callback = callBack;
	}

	/**
	 * Reads back the wheels' current selections, then rebuilds the end months for the selected end
	 * year while keeping the chosen end month by its value rather than its index.
	 */
	private void relinkEndMonths() {
		mPosition1 = searchWheelPos(((TextView) mWheel.getSelectedView()).getText().toString(), mWheel);
		mPosition2 = searchWheelPos(((TextView) mWheel2.getSelectedView()).getText().toString(), mWheel2);
		mPosition3 = searchWheelPos(((TextView) mWheel3.getSelectedView()).getText().toString(), mWheel3);
		TextView month = (TextView) mWheel4.getSelectedView();
		// While the month wheel is hidden for "now", its selected view is stale, so the earlier
		// mPosition4 is kept.
		if (month != null && mWheel4.getVisibility() == View.VISIBLE)
			mPosition4 = searchWheelPos(month.getText().toString(), mWheel4);
		// The end month is kept by value; coming back from "now", the wheel gets its list again.
		String keep = datas4[mPosition4];
		if (mWheel4.getAdapter().getCount() == 0)
			mWheel4.setAdapter(new StringArrayAdapter(getContext(), datas4));
		yearLinkToMonths2(0);
		if (mWheel4.getVisibility() == View.VISIBLE) {
			mPosition4 = searchWheelPos(keep, mWheel4);
			mWheel4.setSelection(mPosition4);
		}
	}
	
	private boolean isStrArrayEmpty(String[] strs) {
		return strs == null || strs.length == 0;
	}

	/**
	 * Calls made before onCreate has inflated the title view are kept for onCreate to show.
	 */
	@Override
	public void setTitle(int stringRes) {
		// The string is stored so that onCreate can apply it if the view does not exist yet.
		title = getContext().getString(stringRes);
		if (mTitleView != null)
			mTitleView.setText(stringRes);
	}
        
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_duration_wheel_dialog);
		yTV = (TextView) findViewById(R.id.year_text);
		mTV = (TextView) findViewById(R.id.month_text);
		mTitleView = (TextView) findViewById(R.id.wheel_title);
		mTitleView.setText(TextUtils.isEmpty(title) ? "" : title);
		mCompleteView = (TextView) findViewById(R.id.wheel_complete);
		mCompleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mWheel = (WheelView) findViewById(R.id.wheel1);
		// A null or empty array hides the wheel and gives it no fling listener.
		if (isStrArrayEmpty(datas1)) {
			mWheel.setVisibility(View.GONE);
		}
		else {
			mWheel.setAdapter(new StringArrayAdapter(getContext(), datas1));
			mWheel.setOnEndFlingListener(mFlingListener1);
		}
		mWheel2 = (WheelView) findViewById(R.id.wheel2);
		if (isStrArrayEmpty(datas2)) {
			mWheel2.setVisibility(View.GONE);
		}
		else {
			mWheel2.setAdapter(new StringArrayAdapter(getContext(), datas2));
			mWheel2.setOnEndFlingListener(mFlingListener2);
		}
		mWheel3 = (WheelView) findViewById(R.id.wheel3);
		if (isStrArrayEmpty(datas3)) {
			mWheel3.setVisibility(View.GONE);
		}
		else {
			mWheel3.setAdapter(new StringArrayAdapter(getContext(), datas3));
			mWheel3.setOnEndFlingListener(mFlingListener3);
		}
		mWheel4 = (WheelView) findViewById(R.id.wheel4);
		if (isStrArrayEmpty(datas4)) {
			mWheel4.setVisibility(View.GONE);
		}
		else {
			mWheel4.setAdapter(new StringArrayAdapter(getContext(), datas4));
			mWheel4.setOnEndFlingListener(mFlingListener4);
		}
		
		// The dialog listens to itself so that every dismissal, including a tap outside, reaches
		// onDismiss.
		setOnDismissListener(this);
	}

	@Override
	public void show() {
		// The window attributes are set after super.show, which runs onCreate on the first call.
		// The dialog then spans the full screen width and sits at the bottom.
		super.show();
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = width;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.DialogAnimation);
	}

	/**
	 * Builds "yyyy-MM" strings from both sides and compares their parsed times. Type 1 means the
	 * start moved, and type 2 means the end moved.
	 */
	final void largeIf(int type) {
		TextView tv1 = (TextView) mWheel.getSelectedView();
		TextView tv2 = (TextView) mWheel2.getSelectedView();
		// Single-digit months are zero-padded, so "3" becomes "03" to fit the "MM" pattern.
		String which = tv2.getText().toString().length() == 1 ? "0"
				+ tv2.getText().toString() : tv2.getText().toString();
		String totalTxt = tv1.getText().toString() + "-" + which;
		long value1 = AppUtils.parseDate(totalTxt, "yyyy-MM").getTime();
		
		tv1 = (TextView) mWheel3.getSelectedView();
		boolean isNow = tv1.getText().toString().equals(getContext().getString(R.string.now));
		String endTxt;
		long value2 = 0;
		if (isNow) {
			// Formatting and then parsing cuts the current time down to the start of this month,
			// so a start in the current month equals "now" and is not moved.
			endTxt = AppUtils.formatTime(System.currentTimeMillis(), "yyyy-MM");
			value2 = AppUtils.parseDate(endTxt, "yyyy-MM").getTime();
		} else {
			tv2 = (TextView) mWheel4.getSelectedView();
			which = tv2.getText().toString().length() == 1 ? "0"
					+ tv2.getText().toString() : tv2.getText().toString();
			endTxt = tv1.getText().toString() + "-" + which;
			value2 = AppUtils.parseDate(endTxt, "yyyy-MM").getTime();
		}
		if (type == 1) {
			// start moved past the end: pull the start back to the end
			if (value1 > value2) {
				// For example, "2019-05" splits into "2019" and "05". searchWheelPos compares the
				// values as integers, so "05" matches the wheel entry "5".
				String[] values = endTxt.split("-");
				mPosition1 = searchWheelPos(values[0], mWheel);
				mWheel.setSelection(mPosition1);
				mPosition2 = searchWheelPos(values[1], mWheel2);
				mWheel2.setSelection(mPosition2);
			}
		} else {
			// end moved before the start: push the end up to the start
			if (value2 < value1) {
				String[] values = totalTxt.split("-");
				mPosition3 = searchWheelPos(values[0], mWheel3);
				mWheel3.setSelection(mPosition3);
				mPosition4 = searchWheelPos(values[1], mWheel4);
				mWheel4.setSelection(mPosition4);
			}
		}
	}

	/**
	 * Produces text such as "2019-03 至 2021-11", or "2019-03 至 " followed by the "now" string.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		TextView tv1 = (TextView) mWheel.getSelectedView();
		TextView tv2 = (TextView) mWheel2.getSelectedView();
		String which = tv2.getText().toString().length() == 1 ? "0"
				+ tv2.getText().toString() : tv2.getText().toString();
		String param1 = tv1.getText().toString() + "-" + which;
		long time1 = AppUtils.parseDate(param1, "yyyy-MM").getTime();
		
		param1 += " 至 ";
		tv1 = (TextView) mWheel3.getSelectedView();
		long time2 = 0;
		
		if (tv1.getText().toString().equals(getContext().getString(R.string.now))) {
			param1 += getContext().getString(R.string.now);
			// Unlike in largeIf, the end time for "now" is the exact current time and is not cut
			// down to the month.
			time2 = System.currentTimeMillis();
		} else {
			tv2 = (TextView) mWheel4.getSelectedView();
			which = tv2.getText().toString().length() == 1 ? "0"
					+ tv2.getText().toString() : tv2.getText().toString();
			String endTime = tv1.getText().toString() + "-" + which;
			time2 = AppUtils.parseDate(endTime, "yyyy-MM").getTime();
			param1 += endTime;
		}
		
		if (null != callback)
			callback.selectedEnd(param1, time1, time2);
	}

	/**
	 * Rebuilds the start months for the start year at mPosition1, giving 12 months, or only up to
	 * the current month in this year. mPosition2 is kept if it still fits, and otherwise it is
	 * reset to 0.
	 */
	private void yearLinkToMonths() {
		Calendar calendar = Calendar.getInstance();
		int monthFrom = 12;
		int thisyear = calendar.get(Calendar.YEAR);
		int thismonth = calendar.get(Calendar.MONTH) + 1;
		boolean isthisyear = thisyear == Integer
				.parseInt(datas1[mPosition1]);
		if (isthisyear) {
			monthFrom = thismonth;
		}
		datas2 = new String[monthFrom];
		for (int i = 1; i < monthFrom + 1; i++) {
			datas2[i - 1] = String.valueOf(i);
		}
		if (null != mWheel2) {
			mWheel2.setAdapter(new StringArrayAdapter(getContext(), datas2));
			if (mPosition2 < datas2.length)
				mWheel2.setSelection(mPosition2);
			else
				mPosition2 = 0;
		}
	}

	/**
	 * A positive monthFrom builds the end months from monthFrom to 12. Zero instead relinks the
	 * end months to the selected end year, hiding the month wheel and its labels when that year is
	 * "now".
	 */
	private void yearLinkToMonths2(int monthFrom) {
		if (monthFrom > 0) {// need link
			datas4 = new String[12 - monthFrom + 1];
			for (int i = monthFrom; i < 13; i++) {
				datas4[i - monthFrom] = String.valueOf(i);
			}
			if (null != mWheel4) {
				mWheel4.setAdapter(new StringArrayAdapter(getContext(), datas4));
			}
		} else {
			String year = datas3[mPosition3];
			if (year.equals(getContext().getString(R.string.now))) { // that is NOW
				mWheel4.setAdapter(new StringArrayAdapter(getContext(), new String[]{}));
				if(null != mTV) {
					mTV.setVisibility(View.INVISIBLE);
				}
				if(null != yTV) {
					yTV.setVisibility(View.INVISIBLE);
				}
				mWheel4.setVisibility(View.INVISIBLE);
			} else {
				if(null != mTV) {
					mTV.setVisibility(View.VISIBLE);
				}
				if(null != yTV) {
					yTV.setVisibility(View.VISIBLE);
				}
				mWheel4.setVisibility(View.VISIBLE);
				
				int yearFrom = Integer.parseInt(datas1[mPosition1]);
				int startMonth = Integer.parseInt(datas2[mPosition2]);
				int yearTo = Integer.parseInt(datas3[mPosition3]);
				int monthTo = Integer.parseInt(datas4[mPosition4]);
				// The list is rebuilt only if the years differ or the end month no longer follows
				// the start month. For example, start 2019-3 and end 2019-7 keep the current list,
				// while an end year of 2020 gives months 1 to 12.
				if (yearFrom != yearTo || startMonth >= monthTo) {
					Calendar calendar = Calendar.getInstance();
					int thisyear = calendar.get(Calendar.YEAR);
					int maxMonthTo = 12;
					int thismonth = calendar.get(Calendar.MONTH) + 1;
					boolean isthisyear = thisyear == Integer
							.parseInt(year);
					if (isthisyear) {
						maxMonthTo = thismonth;
					}
					datas4 = new String[maxMonthTo];
					for (int i = 1; i < maxMonthTo + 1; i++) {
						datas4[i - 1] = String.valueOf(i);
					}
					if (null != mWheel4) {
						mWheel4.setAdapter(new StringArrayAdapter(getContext(), datas4));
						if (mPosition4 < datas4.length)
							mWheel4.setSelection(mPosition4);
						else
							mPosition4 = 0;
					}
				}
			}
		}
	}
	
	/**
	 * Finds the index whose integer value equals value, falling back to 0 if there is no match. An
	 * empty array also returns 0 through the clamps. A non-numeric value throws
	 * NumberFormatException from Integer.valueOf.
	 */
	private int searchWheelPos(String value, String[] datas) {
		int pos = 0;
		for (pos = 0; pos < datas.length; pos++) {
			if (Integer.valueOf(value).intValue() == Integer
					.valueOf(datas[pos]).intValue()) {
				break;
			}
		}
		if (pos >= datas.length) {
			pos = 0;
		}
		if (pos > datas.length-1)
			pos = datas.length-1;
		if (pos < 0)
			pos = 0;
		return pos;
	}
	
	/**
	 * "now" maps to the last index because linkNow always appends it last.
	 */
	private int searchWheelPos(String value, WheelView wheel) {
		StringArrayAdapter adapter = (StringArrayAdapter)wheel.getAdapter();
		return getContext().getString(R.string.now).equals(value) ? adapter
				.getItems().length - 1 : searchWheelPos(value, adapter.getItems());
	}
	
	/**
	 * Needs the wheels, so it must run after onCreate, for example after the first show. The
	 * positions are set in this order because yearLinkToMonths2(0) reads mPosition1 to mPosition3.
	 */
	public void selectDates(String beginY, String beginM, String endY, String endM) {
		mPosition1 = searchWheelPos(beginY, mWheel);
		mWheel.setSelection(mPosition1,false);
		mPosition2 = searchWheelPos(beginM, mWheel2);
		mWheel2.setSelection(mPosition2,false);
		mPosition3 = searchWheelPos(endY, mWheel3);
		mWheel3.setSelection(mPosition3,false);
		yearLinkToMonths2(0);
		// An empty end month is skipped because Integer.valueOf would throw on it.
		if (!TextUtils.isEmpty(endM))
			mWheel4.setSelection(searchWheelPos(endM, mWheel4),false);
	}

	/**
	 * start must be "yyyy-M" or "yyyy-MM". end is either that form or the exact "now" string, in
	 * which case the month wheel and its labels are hidden first.
	 */
	public void selectDates(String start, String end) {
		String[] segs = start.split("-");
		if (end.equals(getContext().getString(R.string.now))) {
			mTV.setVisibility(View.INVISIBLE);
			yTV.setVisibility(View.INVISIBLE);
			mWheel4.setVisibility(View.INVISIBLE);
			selectDates(segs[0], segs[1],
					getContext().getString(R.string.now), "");
		} else {
			String[] endSegs = end.split("-");
			selectDates(segs[0], segs[1], endSegs[0], endSegs[1]);
		}
	}

	/**
	 * value is the formatted range text. beginTime and endTime are the start and end in epoch
	 * milliseconds.
	 */
	public interface SelectedEndCallBack {
		public void selectedEnd(String value, long beginTime, long endTime);
	}
}
