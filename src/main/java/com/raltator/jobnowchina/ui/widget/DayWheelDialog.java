/*
 * Shows a dialog with five linked wheels for year, month, day, hour and minute, used to pick a
 * start time no earlier than two hours from now, within a limited number of months. The
 * constructor parses an optional initial time and computes the earliest moment. It then builds
 * each wheel's string array from the top level down, because each level's range depends on the
 * choices above it. onCreate binds the arrays to the wheels, and each end-of-fling listener stores
 * the new index and rebuilds only the lower levels. On dismiss, the chosen texts are zero-padded,
 * joined, parsed to milliseconds and passed to the callback.
 */
package com.raltator.jobnowchina.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.StringArrayAdapter;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.ui.widget.wheel.TosGallery;
import com.raltator.jobnowchina.ui.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Also acts as its own dismiss listener, so the result is delivered however the dialog closes: by
 * the complete button, a touch outside, or back.
 */
public class DayWheelDialog extends Dialog implements DialogInterface.OnDismissListener {
	private WheelView mYearWheel;
	private WheelView mMonthWheel;
	private WheelView mDayWheel;
	private WheelView mHourWheel;
	private WheelView mMinWheel;
	private static final int INITYEAR = 2015;
	private String title;
	// 年、月、日
	private String[] datasYear;
	private String[] datasMonth;
	private String[] datasDay;
	private String[] datasHour;
	private String[] datasMin;
	// 当前可选择的
	private int leastYear;
	private int leastMonth;
	private int leastDay;
	private int leastHour;
	private int leastMin;

	// 当前已选择的位置
	int mPositionYear;
	int mPositionMonth;
	int mPositionDay;
	int mPositionHour;
	int mPositionMin;

	/**
	 * These hold the parts of the initial time as raw strings. They stay null when no initial time
	 * is given, so no entry matches and the position stays 0.
	 */
	private String inityear;
	private String initmonth;
	private String initday;
	private String inithour;
	private String initmin;

	private TextView mTitleView;
	private TextView mCompleteView = null;

	/** 从系统时间开始，允许选择的几个月内的时间 */
	private int MAX_LATER_MONTH = 6;

	/** 从系统时间开始，运行发布的时间 */
	private int POST_JOB_LATER = 2;

	/**
	 * 构建日期选择框.选择范围从当前日期开始
	 * 
	 * @param context
	 * @param theme
	 * @param initTjob 已设置的开工时间
	 */
	public DayWheelDialog(Context context, int theme, String initTjob) {
		// Touching outside the dialog cancels it, which dismisses it and so also fires onDismiss
		// with the current selection.
		super(context, theme);
		setCanceledOnTouchOutside(true);
		getInitdata(initTjob);
		initDate();
	}

	/**
	 * 已设置的开工时间转换成数组
	 * 
	 * @param initTjob
	 */
	private void getInitdata(String initTjob) {
		// Expects the form "yyyy-MM-dd HH:mm". An input with no space or too few parts throws, the
		// error is logged, and any fields set before the failure are kept.
		if (!TextUtils.isEmpty(initTjob)) {
			try {
				String[] datas = initTjob.split(" ");
				String[] ymds = datas[0].split("-");
				String[] hms = datas[1].split(":");
				inityear = ymds[0];
				initmonth = ymds[1];
				initday = ymds[2];
				inithour = hms[0];
				initmin = hms[1];
			} catch (Exception e) {
				Logger.error("", e.getMessage());
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// The earliest allowed moment is now plus POST_JOB_LATER hours: 2 * 60 * 60 * 1000 =
		// 7,200,000 ms. The Calendar fields are read from that shifted moment.
		long pickerMills = System.currentTimeMillis() + POST_JOB_LATER * 60
				* 60 * 1000;
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTimeInMillis(pickerMills);
		// 设置不可选开工时间
		leastYear = currentCal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to keep leastMonth in the range 1 to 12.
		leastMonth = currentCal.get(Calendar.MONTH) + 1;
		leastDay = currentCal.get(Calendar.DAY_OF_MONTH);
		leastHour = currentCal.get(Calendar.HOUR_OF_DAY);
		leastMin = currentCal.get(Calendar.MINUTE);

		// The order matters: each method reads the array and position built by the one before it.
		initYearData();
		yearLinkToMonths();
		monthLinkToDays();
		linkHour();
		linkMin();

	}

	private void initYearData() {
		// 给年赋值
		int countMonth = leastMonth + MAX_LATER_MONTH;
		// 初始化可选择的数据，如果在同一年内，年、月、日只有一个参数。否则，日、月都是不确定的
		if (countMonth > 12) {
			int countYear = (MAX_LATER_MONTH - (12 - leastMonth + 1)) / 12 + 1 + 1;
			datasYear = new String[countYear];
			int a = -1;
			if (!TextUtils.isEmpty(inityear)) {
				a = Integer.parseInt(inityear);
			}
			for (int i = 0; i < countYear; i++) {
				datasYear[i] = String.valueOf(leastYear + i);
				// When the initial year is one of the offered years, its index becomes the
				// starting year position.
				if (a > 0) {
					if (a == leastYear + i) {
						mPositionYear = i;
					}
				}
			}
		} else {
			datasYear = new String[1];
			datasYear[0] = String.valueOf(leastYear);
		}
	}

	/**
	 * 设置可选的月份
	 */
	final void yearLinkToMonths() {
		// 选择年份
		if (datasYear != null) {
			Integer.parseInt(datasYear[mPositionYear]);
		}
		int startMonth = 1;
		int monthCount;

		// Example with two years and leastMonth 9: the first year gets months 9 to 12 (count 12 -
		// 9 + 1 = 4). The last year gets months 1 to (|6 - 3| + 1) % 12 = 4. With one year and
		// leastMonth 3, the months are 3 through 9.
		if (mPositionYear == (datasYear.length - 1)) {
			if (datasYear.length == 1) {
				startMonth = leastMonth;
				monthCount = MAX_LATER_MONTH + 1;
			} else {
				monthCount = (Math.abs(MAX_LATER_MONTH - (12 - leastMonth)) + 1)
						% 12;// 特殊处理，跨年时间
			}
		} else if (mPositionYear == 0) {
			startMonth = leastMonth;
			monthCount = 12 - leastMonth + 1;
		} else {
			startMonth = 1;
			monthCount = 12;
		}
		datasMonth = new String[monthCount];

		for (int i = startMonth; i < startMonth + monthCount; i++) {
			String tmpMonth = String.valueOf(i);
			datasMonth[i - startMonth] = tmpMonth;
			// Both sides are padded, so an initial "03" matches the entry "3".
			if (convert(tmpMonth).equals(convert(initmonth))) {
				mPositionMonth = i - startMonth;
			}
		}
		// 刷新视图
		if (mMonthWheel != null) {
			mMonthWheel.setAdapter(new StringArrayAdapter(getContext(),
					datasMonth));
			if (mPositionMonth < datasMonth.length) {
				mMonthWheel.setSelection(mPositionMonth);
			} else {
				mPositionMonth = 0;
			}
		}
	}

	/**
	 * 设置可选的日期
	 */
	final void monthLinkToDays() {
		// 根据月份的选择情况来刷新“日”
		String month = datasMonth[mPositionMonth];
		String year = datasYear[mPositionYear];
		int startDay = 1;
		// 起始天数
		if (leastYear == Integer.parseInt(year) && leastMonth == Integer.parseInt(month)) {
			startDay = leastDay;
		}

		// 获取当月总天数并显示
		/** 获取月份的天数必须构造calendar,set好year和month，因为闰年问 */
		Calendar cal = Calendar.getInstance();
		// The day is set to 1 before the month, so a current day such as 31 cannot roll the
		// calendar into the next month. Then getActualMaximum reflects the chosen month and leap
		// years. For example, in a 30-day month with startDay 20, dayCount = 30 - 20 + 1 = 11.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, Integer.parseInt(datasYear[mPositionYear]));
		// The value is shifted back to Calendar's zero-based month.
		cal.set(Calendar.MONTH, Integer.parseInt(datasMonth[mPositionMonth]) - 1);// 设置日历中月份的第一天
		int dayCount = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
				- startDay + 1;

		datasDay = new String[dayCount];
		for (int i = startDay; i < startDay + dayCount; i++) {
			String tmpDay = String.valueOf(i);
			datasDay[i - startDay] = tmpDay;
			if (convert(tmpDay).equals(convert(initday))) {
				mPositionDay = i - startDay;
			}
		}
		if (mDayWheel != null) {
			mDayWheel.setAdapter(new StringArrayAdapter(getContext(), datasDay));
			if (mPositionDay < datasDay.length) {
				mDayWheel.setSelection(mPositionDay);
			} else {
				mPositionDay = 0;
			}
		}
	}

	/**
	 * 设置可选的小时
	 */
	final void linkHour() {
		// 根据日来刷新小时
		int startHour = 0;
		// 起始小时
		String month = datasMonth[mPositionMonth];
		String year = datasYear[mPositionYear];
		String day = datasDay[mPositionDay];

		// Hours start at leastHour only on the earliest day. Otherwise all 24 hours, 0 to 23, are
		// offered.
		if (leastYear == Integer.parseInt(year) && leastMonth == Integer.parseInt(month)
				&& leastDay == Integer.parseInt(day)) {
			startHour = leastHour;
		}
		// 获取可选的小时
		int hourCount = 23 - startHour + 1;

		datasHour = new String[hourCount];
		for (int i = startHour; i < startHour + hourCount; i++) {
			String tmpHour = String.valueOf(i);
			datasHour[i - startHour] = tmpHour;
			if (convert(tmpHour).equals(convert(inithour))) {
				mPositionHour = i - startHour;
			}
		}
		if (mHourWheel != null) {
			mHourWheel.setAdapter(new StringArrayAdapter(getContext(), datasHour));
			if (mPositionHour < datasHour.length) {
				mHourWheel.setSelection(mPositionHour);
			} else {
				mPositionHour = 0;
			}
		}
	}

	/**
	 * 设置可选的分钟
	 */
	final void linkMin() {
		// 根据时刷新分钟
		int startMin = 0;
		// 起始分钟
		String month = datasMonth[mPositionMonth];
		String year = datasYear[mPositionYear];
		String day = datasDay[mPositionDay];
		String hour = datasHour[mPositionHour];

		// Minutes start at leastMin only when year, month, day and hour all equal the earliest
		// moment. Otherwise all 60 minutes are offered.
		if (leastYear == Integer.parseInt(year) && leastMonth == Integer.parseInt(month)
				&& leastHour == Integer.parseInt(hour) && leastDay == Integer.parseInt(day)) {
			startMin = leastMin;
		}
		// 获取可选的分钟
		int minCount = 59 - startMin + 1;

		datasMin = new String[minCount];
		for (int i = startMin; i < startMin + minCount; i++) {
			String tmpMin = String.valueOf(i);
			datasMin[i - startMin] = tmpMin;
			if (convert(tmpMin).equals(convert(initmin))) {
				mPositionMin = i - startMin;
			}
		}
		if (mMinWheel != null) {
			mMinWheel.setAdapter(new StringArrayAdapter(getContext(), datasMin));
			if (mPositionMin < datasMin.length) {
				mMinWheel.setSelection(mPositionMin);
			} else {
				mPositionMin = 0;
			}
		}
	}

	/**
	 * This may be null. onDismiss then still builds the time but reports it to no one.
	 */
	private TimeSelectedEndCallBack callback;

	public void setTimeSelectedEndCallBack(
			TimeSelectedEndCallBack timeEndCallBack) {
		callback = timeEndCallBack;
	}

	/**
	 * time is the padded string built in onDismiss, and date is that string parsed to
	 * milliseconds.
	 */
	public interface TimeSelectedEndCallBack {
		/**
		 * @param time
		 * @param date
		 *            时间对应的毫秒值
		 */
		public void timeSelectedEnd(String time, long date);
	}

	public void selectDate(String yyyyMMdd, String hhmm) {
	}

	public void selectDate(String yyyyMM) {
		String[] yyyyMMArray = yyyyMM.split("-");
		selectDate(yyyyMMArray[0], yyyyMMArray[1]);
	}

	/**
	 * This constructor skips getInitdata and initDate, so every data array stays null and onCreate
	 * hides all five wheels.
	 */
	public DayWheelDialog(Context context) {
		super(context);
	}

	@Override
	public void setTitle(int titleId) {
		// Before onCreate the title view is null, so the text is kept for onCreate to show.
		title = getContext().getString(titleId);
		if (mTitleView != null) {
			mTitleView.setText(titleId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_day_wheel_dialog);

		mTitleView = (TextView) findViewById(R.id.wheel_title);
		// This shows a title set earlier through setTitle, or an empty string if none was set.
		mTitleView.setText(TextUtils.isEmpty(title) ? "" : title);

		mCompleteView = (TextView) findViewById(R.id.wheel_complete);
		mCompleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() leads to dismiss, which runs onDismiss through the listener registered
				// at the end of onCreate.
				DayWheelDialog.this.cancel();
			}
		});

		mYearWheel = (WheelView) findViewById(R.id.wheel_year);
		// An empty or null array hides its wheel instead of binding an adapter.
		if (isStrArrayEmpty(datasYear)) {
			mYearWheel.setVisibility(View.GONE);
		} else {
			mYearWheel.setAdapter(new StringArrayAdapter(getContext(), datasYear));
			mYearWheel.setOnEndFlingListener(mFlingListener1);
		}

		mMonthWheel = (WheelView) findViewById(R.id.wheel_month);
		if (isStrArrayEmpty(datasMonth)) {
			mMonthWheel.setVisibility(View.GONE);
		} else {
			mMonthWheel.setAdapter(new StringArrayAdapter(getContext(),
					datasMonth));
			mMonthWheel.setOnEndFlingListener(mFlingListener2);
		}

		mDayWheel = (WheelView) findViewById(R.id.wheel_day);
		if (isStrArrayEmpty(datasDay)) {
			mDayWheel.setVisibility(View.GONE);
		} else {
			mDayWheel.setAdapter(new StringArrayAdapter(getContext(), datasDay));
			mDayWheel.setOnEndFlingListener(mFlingListener3);
		}

		mHourWheel = (WheelView) findViewById(R.id.wheel_hour);
		if (isStrArrayEmpty(datasHour)) {
			mHourWheel.setVisibility(View.GONE);
		} else {
			mHourWheel
					.setAdapter(new StringArrayAdapter(getContext(), datasHour));
			mHourWheel.setOnEndFlingListener(mFlingListener4);
		}

		mMinWheel = (WheelView) findViewById(R.id.wheel_min);
		if (isStrArrayEmpty(datasMin)) {
			mMinWheel.setVisibility(View.GONE);
		} else {
			mMinWheel.setAdapter(new StringArrayAdapter(getContext(), datasMin));
			mMinWheel.setOnEndFlingListener(mFlingListener5);
		}

		this.setOnDismissListener(this);

	}

	private boolean isStrArrayEmpty(String[] datas) {
		return datas == null || datas.length == 0;
	}

	@Override
	public void show() {
		// super.show() runs onCreate on first show, so the wheels exist before the stored
		// positions are applied to them.
		super.show();

		mYearWheel.setSelection(mPositionYear);
		mMonthWheel.setSelection(mPositionMonth);
		mDayWheel.setSelection(mPositionDay);
		mHourWheel.setSelection(mPositionHour);
		mMinWheel.setSelection(mPositionMin);

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels;

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window spans the full screen width and sits at the bottom edge.
		lp.width = width;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.DialogAnimation);

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			String format = "";
			String time = "";
			// A visible year wheel adds a "yyyy-" prefix and the full pattern. Otherwise the
			// string and pattern begin with the month.
			if (mYearWheel.getVisibility() == View.VISIBLE) {
				TextView year = (TextView) mYearWheel.getSelectedView();
				time += convert(year.getText().toString()) + "-";
				format = "yyyy-MM-dd HH:mm";
			} else {
				format = "MM-dd HH:mm";
			}
			TextView month = (TextView) mMonthWheel.getSelectedView();
			TextView day = (TextView) mDayWheel.getSelectedView();
			TextView hour = (TextView) mHourWheel.getSelectedView();
			TextView min = (TextView) mMinWheel.getSelectedView();
			// Example: month "3", day "9", hour "8", minute "5" become "03-09 08:05" after
			// padding, matching the "MM-dd HH:mm" part of the pattern.
			time += convert(month.getText().toString()) + "-"
					+ convert(day.getText().toString()) + " "
					+ convert(hour.getText().toString()) + ":"
					+ convert(min.getText().toString());
			// 将日期转为毫秒值
			Date dd = AppUtils.parseDate(time, format);
			long date = dd.getTime();
			if (callback != null) {
				callback.timeSelectedEnd(time, date);
			}
		} catch (Exception e) {
			// Any failure, such as a null selected view or a parse error, is printed, and the
			// callback is not called.
			e.printStackTrace();
		}

	}

	private String convert(String sn) {
		String value = sn;
		// Only one-character strings get a leading zero, so "7" becomes "07". Empty or null input
		// is returned unchanged.
		if (!TextUtils.isEmpty(sn) && sn.length() == 1) {
			value = "0" + sn;
		}
		return value;
	}

	private TosGallery.OnEndFlingListener mFlingListener1 = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			// A new year can change the month, day, hour and minute ranges, so all four lower
			// levels are rebuilt in order.
			mPositionYear = v.getSelectedItemPosition();
			yearLinkToMonths();
			monthLinkToDays();
			linkHour();
			linkMin();
		}
	};
	private TosGallery.OnEndFlingListener mFlingListener2 = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			mPositionMonth = v.getSelectedItemPosition();
			monthLinkToDays();
			linkHour();
			linkMin();
		}
	};
	private TosGallery.OnEndFlingListener mFlingListener3 = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			// A day change affects only the hour and minute ranges.
			mPositionDay = v.getSelectedItemPosition();
			linkHour();
			linkMin();
		}
	};

	private TosGallery.OnEndFlingListener mFlingListener4 = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			// The hour decides whether minutes start at leastMin.
			mPositionHour = v.getSelectedItemPosition();
			linkMin();
		}
	};

	private TosGallery.OnEndFlingListener mFlingListener5 = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			// Minute is the lowest level, so nothing below it needs rebuilding.
			mPositionMin = v.getSelectedItemPosition();
		}
	};

	private int searchWheelPos(String position, String[] wheels) {
		int pos = 0;
		for (int i = 0; i < wheels.length; i++) {
			if (Integer.valueOf(position).intValue() == Integer.valueOf(wheels[i]).intValue()) {
				pos = i;
				break;
			}
		}
		return Math.min(wheels.length - 1, Math.max(0, pos));
	}

	private int searchWheelPos(String position, WheelView wheel) {
		StringArrayAdapter adapter = (StringArrayAdapter) wheel.getAdapter();
		String[] items = adapter.getItems();
		return searchWheelPos(position, items);
	}
}
