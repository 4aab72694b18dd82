/*
 * Passes the segment bar's new selection to the jobs tab, which shows the tab at that index.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.view.View;

import com.raltator.jobnowchina.ui.widget.SegmentBar;

/**
 * The jobs tab's segment bar calls this with itself when the selection changes: index 0 shows the
 * joined jobs, 1 the posted jobs.
 */
class SegmentBarClickListener implements View.OnClickListener {

    final JobTabFragment fragment;

    SegmentBarClickListener(JobTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is cast to SegmentBar, so this listener may only be set on a
        // SegmentBar.
        fragment.showJobTab(((SegmentBar) v).getSelectedIndex());
    }
}
