/*
 * Long-press handler for one chat bubble: it passes its captured position, and whether the row is
 * a text kind, to the adapter's listener.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;

class MessageLongClickListener implements View.OnLongClickListener {

	final int position, itemType;
	final ChatMessageAdapter adapter;

	MessageLongClickListener(ChatMessageAdapter adapter, int position, int itemType) {
		this.adapter = adapter;
		this.position = position;
		this.itemType = itemType;
	}

	@Override
	public boolean onLongClick(View v) {
		boolean isTextType = (itemType == ChatMessageAdapter.TYPE_LEFT_TEXT) || (itemType == ChatMessageAdapter.TYPE_RIGHT_TEXT);
		if (adapter.listener != null) {
			adapter.listener.onLongPressed(position, isTextType);
		}
		// Returning true consumes the long press, so the bubble's click listener does not also
		// fire.
		return true;
	}

}
