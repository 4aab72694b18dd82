/*
 * Passes a resend tap on a ChatMessageAdapter row to that adapter's listener as resend, with the
 * captured row position; the tap is ignored while the listener is null.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;

class ResendClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final int position;

    ResendClickListener(ChatMessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null)
            adapter.listener.resend(position);
    }
}
