/*
 * Fills adapter_jobin rows from NetPartTimeJob items: title, relative update time, action text, an
 * optional salary, a new-item mark and a job-type icon. Views are looked up once per inflated row
 * and kept in a JobInHolder tag for reuse.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.ui.widget.CircularImageView;
import com.raltator.jobnowchina.util.DisplayUtils;

public class JobInAdapter<T> extends BaseListAdapter<T> {

    /**
     * A public flag read on every getView call; rows bound after it changes pick up the new
     * setting.
     */
    public boolean showMoney;

    public static class JobInHolder {
        CircularImageView icon;
        TextView title;
        TextView state;
        TextView datetime;
        TextView money;
        public ImageView newMark;
    }


    public JobInAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        JobInHolder holder = null;

        if (view == null) {
            holder = new JobInHolder();
            view = mInflater.inflate(R.layout.adapter_jobin, null);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.datetime = (TextView) view.findViewById(R.id.tv_datetime);
            holder.state = (TextView) view.findViewById(R.id.tv_state);
            holder.money = (TextView) view.findViewById(R.id.money);
            holder.icon = (CircularImageView) view.findViewById(R.id.img_jobin);
            holder.newMark = (ImageView) view.findViewById(R.id.img_point);
            view.setTag(holder);
        } else {
            holder = (JobInHolder) view.getTag();
        }

        NetPartTimeJob job = (NetPartTimeJob) getItem(position);

        holder.title.setText(job.getTitle());
        holder.datetime.setText(DisplayUtils.formatDiffTime(job.getUpdateTime()));
        holder.state.setText(job.getActionStr());

        if(showMoney) {
            holder.money.setVisibility(View.VISIBLE);
            // Shows the salary followed by the yuan string resource.
            holder.money.setText(job.getSallary() + getString(R.string.yuan));
        } else {
            holder.money.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the mark's space, so the row layout does not shift between new and old
        // items.
        holder.newMark.setVisibility(job.getIsNew() ? View.VISIBLE : View.INVISIBLE);
        // Only a non-empty type sets an icon; otherwise the image view keeps what it already
        // shows.
        if(!TextUtils.isEmpty(job.getType())) {
            holder.icon.setImageResource(DisplayUtils.getJobTypeIcon(job.getType()));
        }

        return view;
    }
}
