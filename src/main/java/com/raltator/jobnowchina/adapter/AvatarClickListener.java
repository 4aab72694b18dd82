/*
 * Passes an avatar tap to the ChatMessageAdapter's listener as onAvatar, with the row position
 * fixed at construction; it does nothing while that listener is null.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;

/**
 * 头像的Click监听
 */
class AvatarClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final int position;

    AvatarClickListener(ChatMessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null)
            adapter.listener.onAvatar(position);
    }
}
