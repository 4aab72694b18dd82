/*
 * Handles a tap on a job row by passing two things to the adapter's item listener, if one is set:
 * the NetPartTimeJob stored in the row's tag and the position captured at bind time.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;

import com.raltator.jobnowchina.model.NetPartTimeJob;

class JobClickListener implements View.OnClickListener {
    final NetPartTimeJobAdapter2 adapter;
    final int position;

    JobClickListener(NetPartTimeJobAdapter2 adapter2, int i) {
        adapter = adapter2;
        position = i;
    }

    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            // Relies on bindJob setting the row tag to the job before it installs this listener.
            adapter.itemClickListener.onItemClick((NetPartTimeJob) v.getTag(), position);
        }
    }
}
