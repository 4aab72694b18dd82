/*
 * Receives the result of loading a conversation's local messages and writes the first message into
 * a message row: it updates the item's time and unread count and sets the holder's time and text
 * views. On an empty result both views are cleared and the item is left unchanged. The adapter,
 * item, conversation and holder are fixed when the callback is made during a row bind.
 */
package com.raltator.jobnowchina.adapter;

import com.raltator.jobnowchina.imkit.IMConversation;
import com.raltator.jobnowchina.imkit.IMMessage;
import com.raltator.jobnowchina.imkit.ResultCallback;
import com.raltator.jobnowchina.model.MessageListItem;
import com.raltator.jobnowchina.util.AppUtils;

import java.util.List;

class MessageConversationCallback implements ResultCallback {
    final MessageListAdapter adapter;
    final MessageListItem item;
    final IMConversation conversation;
    final MessageListAdapter.MessageListViewHolder holder;

    MessageConversationCallback(MessageListAdapter adapter,
                                MessageListItem item,
                                IMConversation conversation,
                                MessageListAdapter.MessageListViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.conversation = conversation;
        this.holder = holder;
    }

    @Override
    public void onDone(Object object, String errorMsg) {
        updateConversation((List<IMMessage>) object, errorMsg);
    }

    public void updateConversation(List<IMMessage> msgs, String errorMsg) {
        // MessageListAdapter requests one message, so index 0 is the only message in a non-empty
        // result.
        if (!AppUtils.isCollectionEmpty(msgs)) {
            item.setTimeLong(msgs.get(0).getCreatTime());
            // The unread count is read from the conversation at callback time and narrowed to int.
            item.setUnreadNum((int) conversation.getUnreadCount());
            // Pattern "MM-dd HH:mm" gives two-digit month and day followed by 24-hour time.
            holder.timeView.setText(AppUtils.formatTime(msgs.get(0).getCreatTime(), "MM-dd HH:mm"));
            holder.messageView.setText(msgs.get(0).getOutDisplayText());
        } else {
            holder.timeView.setText("");
            holder.messageView.setText("");
        }
    }
}
