/*
 * Wraps a click listener so that any tap arriving too soon after the last accepted tap is dropped.
 * The static onClick puts a new wrapper on each view, and each wrapper keeps its own time of the
 * last accepted tap.
 */
package com.raltator.jobnowchina.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Guards a button against double taps: the listener it installs passes on the first click and
 * drops any further click on the same view within {@link #INTERVAL_MS}.
 */
public final class ClickDebouncer implements View.OnClickListener {

    public static final long INTERVAL_MS = 800;

    private final View.OnClickListener target;
    private long lastClick;

    private ClickDebouncer(View.OnClickListener target) {
        this.target = target;
    }

    /** Sets on view a click listener that forwards to listener, minus repeated taps. */
    public static void onClick(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener == null ? null : new ClickDebouncer(listener));
        }
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A lastClick of 0 means no tap has been accepted yet. Dropped taps do not move lastClick,
        // so the window always counts from the last accepted tap: taps at 1000, 1500 and 1900 ms
        // let only the first and third through.
        if (lastClick != 0 && now - lastClick < INTERVAL_MS) {
            return;
        }
        lastClick = now;
        target.onClick(v);
    }
}
