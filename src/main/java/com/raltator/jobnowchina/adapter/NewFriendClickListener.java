/*
 * Forwards an accept click on a NewFriendAdapter row to the adapter's current listener with the
 * position captured at bind time, and does nothing while no listener is set.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;

class NewFriendClickListener implements View.OnClickListener {
    final NewFriendAdapter adapter;
    final int position;

    NewFriendClickListener(NewFriendAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.action(position);
        }
    }
}
