/*
 * Turns press and release on the record bar into starting and stopping a recording part, reading
 * and driving the activity's recorder state directly. Down goes through three checks in order: a
 * pending delete mark, then the total-duration limit, then the start itself. Up and cancel restore
 * the bar colour and stop only a part that is actually recording.
 */
package com.raltator.jobnowchina.video;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press-and-hold recording on the bottom bar: pressing starts a part, lifting the finger stops it.
 * The bar shows the pressed colour while held. A press while the latest part is marked for
 * deletion only clears the mark, and nothing is recorded once MAX_DURATION is reached.
 */
class BottomTouchListener implements View.OnTouchListener {

    private final MediaRecorderActivity activity;

    BottomTouchListener(MediaRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed until the recorder is ready.
        if (!activity.initialized || activity.recorder == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When undoDeletePart() reports true, the press is consumed and nothing starts.
                if (activity.undoDeletePart()) {
                    return true;
                }
                // Compares the sum of all parts, including one in progress, against MAX_DURATION.
                if (activity.mediaObject != null
                        && activity.mediaObject.getDuration() >= MediaRecorderActivity.MAX_DURATION) {
                    return true;
                }
                v.setBackgroundColor(activity.pressedColor);
                activity.onRecordStart();
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like a lift, so a stolen gesture still ends the part and resets
            // the colour.
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(activity.blackColor);
                // After a press that only cleared a mark or hit the limit, nothing is recording,
                // so nothing is stopped.
                if (activity.recording) {
                    activity.onRecordStop();
                }
                return true;
            default:
                // Consuming every action keeps this view receiving the rest of the gesture.
                return true;
        }
    }
}
