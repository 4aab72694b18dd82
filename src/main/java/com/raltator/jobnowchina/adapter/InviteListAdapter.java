/*
 * Fills view_invite_list_item rows from RecommendJob items: title, salary line, a job-type icon
 * and the formatted time. Rows reuse their looked-up views through an InviteHolder kept as the
 * view tag. The icon comes from iconFor, which picks the type's icon or a fallback drawable.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.RecommendJob;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.DisplayUtils;

public class InviteListAdapter<T> extends BaseListAdapter<T> {
    /**
     * Callback that receives the tapped row's position.
     */
    public static interface InviteClickListener {
        void onItemClick(int position);
    }

    private InviteClickListener listener;

    public InviteListAdapter(Context context) {
        super(context);
    }

    public static class InviteHolder {
        URLImageView avatar;
        TextView title;
        TextView time;
        TextView salary;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        InviteHolder holder = null;
        if (view == null) {
            holder = new InviteHolder();
            view = mInflater.inflate(R.layout.view_invite_list_item, null);
            holder.title = (TextView) view.findViewById(R.id.text1);
            holder.salary = (TextView) view.findViewById(R.id.text2);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.avatar = (URLImageView) view.findViewById(R.id.avatar);
            view.setTag(holder);
        } else {
            holder = (InviteHolder) view.getTag();
        }

        RecommendJob item = (RecommendJob) getItem(position);
        holder.title.setText(item.getTitle());
        // The text is the yuan sign, the salary, then the yuan_ci string resource; a salary of 50
        // gives "￥50" followed by that resource text.
        holder.salary.setText("￥" + item.getSalary() + getString(R.string.yuan_ci));
        holder.avatar.setImageResource(iconFor(item));
        holder.time.setText(AppUtils.formatTime(item.getTime(), "MM-dd HH:mm"));

        return view;
    }

    public void setOnItemClickListener(InviteClickListener listener) {
        this.listener = listener;
    }

    /**
     * Uses DisplayUtils.getJobTypeIcon for a non-empty type name. A null or empty name falls back
     * to the net-job intent icon.
     */
    private int iconFor(RecommendJob item) {
        if (!TextUtils.isEmpty(item.getTypeName())) {
            return DisplayUtils.getJobTypeIcon(item.getTypeName());
        }
        return R.drawable.icon_intent_netjob;
    }
}
