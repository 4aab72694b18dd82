/*
 * Runs a two-message loop on the main thread: each message flips the cursor flag, redraws the view
 * and schedules the opposite message. The view is held weakly and checked on every message, so the
 * loop stops by itself once the view is collected or marked detached.
 */
package com.raltator.jobnowchina.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Blinks the cursor of a {@link ProgressView} and redraws it while it is attached: MSG_SHOW turns
 * the cursor on (unless the view is hidden) and schedules MSG_HIDE, which turns it off and
 * schedules MSG_SHOW again, each {@link #BLINK_MS} apart. Every step redraws the view, so the
 * recorded segments grow while recording. The loop ends once the view is detached.
 */
class ProgressHandler extends Handler {

    /** Same values as ProgressView's MSG_SHOW and MSG_HIDE. */
    static final int MSG_SHOW = 0;
    static final int MSG_HIDE = 1;

    static final long BLINK_MS = 500;

    /**
     * Weak, so delayed messages in the queue never keep the view alive.
     */
    private final WeakReference<ProgressView> viewRef;

    ProgressHandler(ProgressView view) {
        // Bound to the main looper, so view fields and invalidate() are touched only on the UI
        // thread.
        super(Looper.getMainLooper());
        this.viewRef = new WeakReference<ProgressView>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        ProgressView view = viewRef.get();
        // Returning without scheduling anything is what ends the loop.
        if (view == null || view.detached) {
            return;
        }
        switch (msg.what) {
            case MSG_SHOW:
                view.showCursor = !view.hidden;
                view.invalidate();
                // Dropping any pending MSG_HIDE first keeps a single blink cycle even if MSG_SHOW
                // is sent again from outside.
                removeMessages(MSG_HIDE);
                sendEmptyMessageDelayed(MSG_HIDE, BLINK_MS);
                break;
            case MSG_HIDE:
                view.showCursor = false;
                view.invalidate();
                // Likewise removes a pending MSG_SHOW so two loops never run side by side.
                removeMessages(MSG_SHOW);
                sendEmptyMessageDelayed(MSG_SHOW, BLINK_MS);
                break;
            default:
                break;
        }
    }
}
