/*
 * Passes a press on a ChatMessageAdapter row to that adapter's listener as onPressed, with the row
 * position captured at construction; the press is ignored while the listener is null.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;

class PressedClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final int position;

    PressedClickListener(ChatMessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null)
            adapter.listener.onPressed(position);
    }
}
