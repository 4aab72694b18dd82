/*
 * Formats one fixed moment, given at construction, into a Chinese time label. getDisplayText
 * counts calendar days between that moment and now, chooses the label form from that count and the
 * year, and appends the clock text from clock(). Every piece is rendered by format(), which always
 * uses Locale.CHINA.
 */
package com.raltator.jobnowchina.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The time label between chat messages, relative to today: "14:05" today, "昨天 14:05"
 * yesterday, "星期三 14:05" within the last week, "3月8日 14:05" earlier this year and
 * "2015年3月8日 14:05" before. The clock follows the device's 12/24-hour setting
 * ("下午2:05" in 12-hour mode).
 */
public class TimeAgoFormatter {

    /**
     * Indexed by DAY_OF_WEEK - 1, because Calendar.SUNDAY is 1, so Sunday maps to index 0.
     */
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final Context context;
    private final long time;

    /** @param time the moment in milliseconds */
    public TimeAgoFormatter(Context context, long time) {
        this.context = context;
        this.time = time;
    }

    public String getDisplayText() {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Computed once and shared by every branch below.
        String clock = clock();

        // A time later than today gives a negative count, fails every relative check and is shown
        // as a date.
        int dayDiff = daysBetween(then, now);
        if (dayDiff == 0) {
            return clock;
        }
        if (dayDiff == 1) {
            return "昨天 " + clock;
        }
        // Counts 2 through 6 show the weekday; 7 or more fall through to the date forms.
        if (dayDiff > 1 && dayDiff < 7) {
            return WEEKDAYS[then.get(Calendar.DAY_OF_WEEK) - 1] + " " + clock;
        }
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format("M月d日") + " " + clock;
        }
        return format("yyyy年M月d日") + " " + clock;
    }

    private String clock() {
        // Without a context the 24-hour clock is used.
        boolean is24 = context == null || DateFormat.is24HourFormat(context);
        if (is24) {
            return format("HH:mm");
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // The hour picks the prefix, e.g. 14:05 gives hour 14, so "下午", then "2:05", making
        // "下午2:05"; hour 12 gives "中午".
        String half = hour < 6 ? "凌晨" : hour < 12 ? "上午" : hour < 13 ? "中午" : hour < 18 ? "下午" : "晚上";
        return half + format("h:mm");
    }

    private String format(String pattern) {
        // A new formatter on every call, so no SimpleDateFormat state is shared between calls or
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** Calendar days from a to b (positive when a is earlier). */
    private static int daysBetween(Calendar a, Calendar b) {
        Calendar x = (Calendar) a.clone();
        Calendar y = (Calendar) b.clone();
        for (Calendar c : new Calendar[]{x, y}) {
            // Both copies are moved to midnight, so only the date counts: 23:59 yesterday against
            // 00:01 today is 1 day.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        long diff = y.getTimeInMillis() - x.getTimeInMillis();
        // Rounding absorbs daylight-saving days, e.g. a 23-hour day gives 0.958, which rounds to
        // 1.
        return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
    }
}
