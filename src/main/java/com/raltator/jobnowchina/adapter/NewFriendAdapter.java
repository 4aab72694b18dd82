/*
 * Lists Friend entries with avatar, name, a request message and either an accept button or a
 * status label. Status 4 without tmpAgree shows the accept button, whose NewFriendClickListener
 * passes the row position to the listener registered through setListener. All other states show a
 * label: added for status 2 or tmpAgree, the literal pending text for status 1, refused otherwise.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Friend;
import com.raltator.jobnowchina.ui.widget.URLImageView;

public class NewFriendAdapter<T> extends BaseListAdapter<T> {

    /**
     * Read by NewFriendClickListener at click time; while null, accept clicks do nothing.
     */
    NewFriendActionCallback listener;

    public NewFriendAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewFriendViewHolder holder;
        if (convertView == null) {
            holder = new NewFriendViewHolder();
            convertView = mInflater.inflate(R.layout.view_new_friend_item, null);
            holder.statusView = (TextView) convertView.findViewById(R.id.status);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.messageView = (TextView) convertView.findViewById(R.id.msg);
            holder.acceptButton = (Button) convertView.findViewById(R.id.accept);
            holder.avatarView = (URLImageView) convertView.findViewById(R.id.avatar);

            convertView.setTag(holder);
        } else {
            holder = (NewFriendViewHolder) convertView.getTag();
        }

        Friend item = (Friend) getItem(position);
        holder.nameView.setText(item.getName());
        // Status 1 picks the new_friend_apply_2 message, any other status new_friend_apply, both
        // formatted with the friend's name.
        if (item.getStatus() == 1) {
            holder.messageView.setText(getString(R.string.new_friend_apply_2, item.getName()));
        } else {
            holder.messageView.setText(getString(R.string.new_friend_apply, item.getName()));
        }
        // 显示头像
        holder.avatarView.setUrlString(item.getAvatar());

        // tmpAgree overrides status 4, so such a friend shows the added label instead of the
        // button.
        if (item.getStatus() == 4 && !item.isTmpAgree()) {
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
            // A new listener is attached on every bind, replacing the old one, so a recycled
            // button reports the current position.
            holder.acceptButton.setOnClickListener(new NewFriendClickListener(this, position));
        } else {
            holder.acceptButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            if (item.getStatus() == 2 || item.isTmpAgree()) {
                holder.statusView.setText(R.string.added);
            } else if (item.getStatus() == 1) {
                holder.statusView.setText("申请中");
            } else {
                holder.statusView.setText(R.string.refused);
            }
        }
        return convertView;
    }

    public void setListener(NewFriendActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Receives the list position of the accepted row, not the Friend, so the implementer looks the
     * entry up in its own data.
     */
    public interface NewFriendActionCallback {
        void action(int position);
    }

    public static class NewFriendViewHolder {
        TextView statusView;
        TextView nameView;
        TextView messageView;
        Button acceptButton;
        URLImageView avatarView;
    }
}
