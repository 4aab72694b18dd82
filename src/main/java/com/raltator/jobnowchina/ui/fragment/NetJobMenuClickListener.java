/*
 * Starts NetWorkJobMenuActivity through HomeOpFragment when the network-job entry is tapped. The
 * view passed to onClick is not used.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.raltator.jobnowchina.ui.activity.job.NetWorkJobMenuActivity;

class NetJobMenuClickListener  implements View.OnClickListener{

    final HomeOpFragment fragment;

    NetJobMenuClickListener(final HomeOpFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(fragment.getActivity(), NetWorkJobMenuActivity.class);
        fragment.startActivity(i);

    }
}
