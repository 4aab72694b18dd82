/*
 * Lists MessageListItem entries with two row layouts: divider headers for items of type -10, and
 * conversation rows showing title, avatar or type icon, unread count and latest message.
 * getItemViewType picks the layout for a position, and getViewTypeCount declares both kinds so
 * recycled rows match. After a conversation row is bound, loadConversation asks the item's
 * IMConversation for one local message, and MessageConversationCallback fills in the time and
 * text. avatarEnabled, set through setAvatarEnabled, switches avatar binding on or off.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.imkit.IMConversation;
import com.raltator.jobnowchina.model.MessageListItem;
import com.raltator.jobnowchina.ui.widget.URLImageView;

public class MessageListAdapter<T> extends BaseListAdapter<T> {

    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1, which is what the adapter
     * framework expects.
     */
    private static final int DIVIDER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    boolean avatarEnabled = true;

    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, here DIVIDER_TYPE
        // and ITEM_TYPE.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // item type -10 is the divider header
        return ((MessageListItem) getItem(position)).getType() == -10
                ? DIVIDER_TYPE
                : ITEM_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Because a recycled convertView comes from the same view type, the holder pulled from its
        // tag has the fields that match this type.
        int type = getItemViewType(position);

        MessageListViewHolder holder;
        if (convertView == null) {
            // Divider rows fill only titleView, so their other holder fields stay null and are
            // touched only when type is ITEM_TYPE.
            holder = new MessageListViewHolder();
            if (type == DIVIDER_TYPE) {
                convertView = mInflater.inflate(R.layout.view_msglist_divider, null);
            } else {
                convertView = mInflater.inflate(R.layout.view_msglist_item, null);
                holder.avatarView = (URLImageView) convertView.findViewById(R.id.img);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.numberView = (TextView) convertView.findViewById(R.id.x_number);
                holder.messageView = (TextView) convertView.findViewById(R.id.msg);
                holder.noDisturbIcon = (ImageView) convertView.findViewById(R.id.no_disturb);
                holder.unreadView = (TextView) convertView.findViewById(R.id.unread_num);
            }
            // Both layouts must contain R.id.title, since every row binds a title.
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (MessageListViewHolder) convertView.getTag();
        }

        MessageListItem item = (MessageListItem) getItem(position);
        holder.titleView.setText(item.getTitle());
        if (type == ITEM_TYPE) {
            int unReadNum = item.getUnreadNum();
            // set unread messages number.
            if (item.getNoDisturb() == 1) {
                holder.noDisturbIcon.setVisibility(View.VISIBLE);
                holder.unreadView.setVisibility(View.GONE);
                holder.numberView.setVisibility(View.VISIBLE);
                holder.unreadView.setVisibility(View.GONE);
                holder.numberView.setText(getString(R.string.x_number, unReadNum));
            } else {
                holder.noDisturbIcon.setVisibility(View.GONE);
                holder.unreadView.setVisibility(View.VISIBLE);
                holder.numberView.setVisibility(View.GONE);
                holder.unreadView.setVisibility(View.VISIBLE);
                holder.unreadView.setText(String.valueOf(unReadNum));
            }

            // A zero count hides both count views, whichever branch ran above.
            if (unReadNum == 0) {
                holder.unreadView.setVisibility(View.GONE);
                holder.numberView.setVisibility(View.GONE);
            }

            if (avatarEnabled) {
                holder.avatarView.cancel();
                // Types -3, -2, -1 and 2 get fixed drawables; -4 loads the avatar URL through
                // setUrlString2 and every other type through setUrlString, both falling back to
                // ico_avatar.
                switch (item.getType()) {
                    case -4:
                        // set icon image.
                        holder.avatarView.setUrlString2(item.getAvatar(),
                                                        R.drawable.ico_avatar);
                        break;
                    case -3:
                        holder.avatarView.setImageResource(R.drawable.icon_msg_invite);
                        break;
                    case -2:
                        holder.avatarView.setImageResource(R.drawable.icon_msg_recomand);
                        break;
                    case -1:
                        holder.avatarView.setImageResource(R.drawable.icon_system_msg);
                        break;
                    case 2:
                        holder.avatarView.setImageResource(R.drawable.icon_msg_groupchat);
                        break;
                    default:
                        holder.avatarView.setUrlString(item.getAvatar(), R.drawable.ico_avatar);
                }
            }


            // Runs on every bind of a conversation row, so each bind issues a fresh local-message
            // query.
            loadConversation(item, holder);
        }

        return convertView;
    }

    /**
     * Repeats the divider test, so a call for a divider item does nothing.
     */
    private void loadConversation(MessageListItem item, MessageListViewHolder holder) {
        if (item.getType() != -10) {
            IMConversation conversation = item.getConversation();
            conversation.getLocalMessages(1, null,
                                          new MessageConversationCallback(this, item, conversation, holder));
        }
    }

    /**
     * When disabled, getView skips all avatar binding, so avatar views are neither cancelled nor
     * rebound.
     */
    public void setAvatarEnabled(boolean enabled) {
        this.avatarEnabled = enabled;
    }

    /**
     * Holder shared by both layouts; only titleView is set for divider rows.
     */
    public static class MessageListViewHolder {

        TextView titleView;
        TextView timeView;
        TextView messageView;
        URLImageView avatarView;
        public TextView numberView;
        public TextView unreadView;
        ImageView noDisturbIcon;
    }
}
