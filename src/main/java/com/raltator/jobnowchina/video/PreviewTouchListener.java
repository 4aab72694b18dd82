/*
 * Sends each finger-down on the preview to the activity's focus handling, once the recorder is
 * ready.
 */
package com.raltator.jobnowchina.video;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch-to-focus on the camera preview: a finger going down asks the recorder to focus there and
 * shows the marker (MediaRecorderActivity.focusAt).
 */
class PreviewTouchListener implements View.OnTouchListener {

    private final MediaRecorderActivity activity;

    PreviewTouchListener(MediaRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Unconsumed until the recorder exists, like the record bar.
        if (!activity.initialized || activity.recorder == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activity.focusAt(event);
        }
        // Consuming every event keeps the gesture on the preview, though only ACTION_DOWN triggers
        // a focus.
        return true;
    }
}
