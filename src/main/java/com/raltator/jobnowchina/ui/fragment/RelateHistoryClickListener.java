/*
 * Starts RelateHistoryJobActivity through HomeOpFragment when the fragment's actionButton3 is
 * tapped, passing no extras.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.raltator.jobnowchina.ui.activity.job.RelateHistoryJobActivity;

class RelateHistoryClickListener  implements View.OnClickListener{

    final HomeOpFragment fragment;

    RelateHistoryClickListener(final HomeOpFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(),
                RelateHistoryJobActivity.class));
    }
}
