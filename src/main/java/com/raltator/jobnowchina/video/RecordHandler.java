/*
 * Runs the recorder screen's timed work on the main thread. Messages read and change the
 * activity's fields (needsRefresh, recording, progressView, focusView) and call its onRecordStop.
 * The activity is held only weakly, and every message is dropped once the activity is gone or
 * finishing. Delayed messages therefore never touch a dead screen.
 */
package com.raltator.jobnowchina.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The recorder screen's timer messages:
 * MSG_REFRESH redraws the progress bar, repeating every {@link #REFRESH_MS} while recording;
 * MSG_STOP_RECORD stops recording (sent for the moment MAX_DURATION is reached);
 * MSG_HIDE_FOCUS hides the focus marker.
 */
class RecordHandler extends Handler {

    static final long REFRESH_MS = 50;

    private final WeakReference<MediaRecorderActivity> activityRef;

    RecordHandler(MediaRecorderActivity activity) {
        // Bound to the main looper whichever thread builds it, so all view work in handleMessage
        // runs on the UI thread.
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<MediaRecorderActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MediaRecorderActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MediaRecorderActivity.MSG_REFRESH:
                if (activity.needsRefresh && activity.progressView != null) {
                    activity.progressView.invalidate();
                }
                // The refresh reschedules itself every 50 ms while recording is true. The first
                // refresh after recording ends clears needsRefresh and lets the loop stop.
                if (activity.recording) {
                    sendEmptyMessageDelayed(MediaRecorderActivity.MSG_REFRESH, REFRESH_MS);
                } else {
                    activity.needsRefresh = false;
                }
                break;
            case MediaRecorderActivity.MSG_STOP_RECORD:
                // A stop message that arrives after recording has already ended does nothing.
                if (activity.recording) {
                    activity.onRecordStop();
                }
                break;
            case MediaRecorderActivity.MSG_HIDE_FOCUS:
                if (activity.focusView != null) {
                    activity.focusView.clearAnimation();
                    activity.focusView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
