/*
 * Consumes every touch on the overlay's root view, so nothing under the overlay receives it.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Root of an overlay fragment added over its activity's content: consumes every touch so the
 * screen underneath cannot be tapped through it.
 */
class RootTouchListener implements View.OnTouchListener {

    final JobPlatformsFragment fragment;

    RootTouchListener(JobPlatformsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every event as handled, so none reaches the views below.
        return true;
    }
}
