/*
 * Routes a title-bar tap to the owning JobPlatformsFragment's onBackPressed, so the Back key and
 * the Back button both close it through one method.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.view.View;

/**
 * Back button of an overlay fragment's title bar: closes the fragment as the Back key does.
 */
class TitleBackClickListener implements View.OnClickListener {

    final JobPlatformsFragment fragment;

    TitleBackClickListener(JobPlatformsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onBackPressed();
    }
}
