/*
 * Renders JobManagerPerson items as rows with avatar, name, formatted time, action description, an
 * edit-mode check box and a marker for new people. The check box depends on the inherited
 * isEditing flag and on each item's canEdit and isSelected. The marker image is visible only for
 * items flagged isNew.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.JobManagerPerson;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.DisplayUtils;

public class JobManagerPersonAdapter<T> extends BaseListAdapter<T> {

    public JobManagerPersonAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JobManagerPersonViewHolder holder;
        if (convertView == null) {
            holder = new JobManagerPersonViewHolder();
            // Inflating with a null root means the item layout's own root layout parameters are
            // not applied.
            convertView = mInflater.inflate(R.layout.view_jobmanager_person_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);

            holder.descriptionView = (TextView) convertView.findViewById(R.id.desc);
            holder.checkboxView = (ImageView) convertView.findViewById(R.id.checkbox);
            holder.avatarView = (URLImageView) convertView.findViewById(R.id.img);
            holder.maskView = (ImageView) convertView.findViewById(R.id.mask);
            convertView.setTag(holder);
        } else {
            holder = (JobManagerPersonViewHolder) convertView.getTag();
        }

        // Every item must be a JobManagerPerson, or this cast throws.
        JobManagerPerson item = (JobManagerPerson) getItem(position);
        holder.nameView.setText(item.name);
        holder.timeView.setText(DisplayUtils.formatTime(item.time));
        holder.descriptionView.setText(item.actionDescription);
        holder.avatarView.setUrlString(item.avatar,
                                       R.drawable.ico_avatar);

        // Three states: editable items in edit mode show an on or off box, non-editable items in
        // edit mode keep the box's space empty, and outside edit mode the box takes no space.
        if (isEditing) {
            if (item.canEdit) {
                holder.checkboxView.setVisibility(View.VISIBLE);
                holder.checkboxView.setImageResource(
                        item.isSelected
                                ? R.drawable.checkbox_on
                                : R.drawable.checkbox_off);
            } else {
                // INVISIBLE keeps the space, so non-editable rows stay aligned with editable ones
                // during editing.
                holder.checkboxView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.checkboxView.setVisibility(View.GONE);
        }

        /*
        * 标记是否是新的人员
        * */
        holder.maskView.setVisibility(item.isNew ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Caches a row's views; maskView is public while the other fields are package-private.
     */
    public static class JobManagerPersonViewHolder {
        URLImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView descriptionView;
        ImageView checkboxView;
        public ImageView maskView;
    }
}
