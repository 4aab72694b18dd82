/*
 * Hands a tapped job-seeker card to JobIntentAdapter2's item listener, taking the JobIntent from
 * the view tag set in bindHolder and the position captured then; the tap is ignored while no
 * listener is set.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;

import com.raltator.jobnowchina.model.JobIntent;

class JobIntentClickListener implements View.OnClickListener {
    final JobIntentAdapter2 adapter;
    final int position;

    JobIntentClickListener(JobIntentAdapter2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null)
            adapter.itemClickListener.onItemClick((JobIntent) v.getTag(), position);
    }
}
