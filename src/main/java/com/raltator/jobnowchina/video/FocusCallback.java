/*
 * Acts on the camera's autofocus result by reaching into the activity's focus marker.
 */
package com.raltator.jobnowchina.video;

import android.hardware.Camera;
import android.view.View;

/**
 * Told when a touch-focus request ends: a failed focus hides the marker at once; after a
 * successful one the marker stays until MSG_HIDE_FOCUS.
 */
class FocusCallback implements Camera.AutoFocusCallback {

    private final MediaRecorderActivity activity;

    FocusCallback(MediaRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // On success nothing happens here, so the marker's lifetime is left to MSG_HIDE_FOCUS.
        if (!success && activity.focusView != null) {
            activity.focusView.clearAnimation();
            activity.focusView.setVisibility(View.GONE);
        }
    }
}
