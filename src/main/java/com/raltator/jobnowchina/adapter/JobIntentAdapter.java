/*
 * Shows a caller-supplied list of JobIntent entries as rows with address, content, creation date
 * and the distance from the app's current location. The list is kept by reference, so
 * removeJobIntent changes the caller's list as well and then refreshes the views. A null list
 * counts as empty in getCount and getItem.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.amap.DistanceFormatter;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.util.DisplayUtils;

import java.util.List;

public class JobIntentAdapter extends BaseAdapter {

    private Context context = null;
    private List<JobIntent> jobIntents;

    public JobIntentAdapter(Context context, List<JobIntent> jobIntents) {
        this.context = context;
        this.jobIntents = jobIntents;
    }

    /**
     * Does nothing for null or for an entry the list does not contain; List.remove drops the first
     * element equal to it, and notifyDataSetChanged runs only after an actual removal.
     */
    public void removeJobIntent(JobIntent jobIntent) {
        if (jobIntent != null && jobIntents.contains(jobIntent)) {
            jobIntents.remove(jobIntent);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return jobIntents == null ? 0 : jobIntents.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, an out-of-range position is not guarded and List.get throws.
        return jobIntents == null ? null : jobIntents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids of later rows shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JobIntentViewHolder viewHolder;
        // Only a null convertView is inflated; a reused view is expected to carry a
        // JobIntentViewHolder tag. Passing the parent with false takes layout params from it
        // without attaching the row.
        if (convertView == null) {
            viewHolder = new JobIntentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_job_intent, parent, false);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.job_intent_addr);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.job_intent_des);
            viewHolder.distanceView = (TextView) convertView.findViewById(R.id.job_intent_distance);
            viewHolder.datetimeView = (TextView) convertView.findViewById(R.id.job_intent_datetime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (JobIntentViewHolder) convertView.getTag();
        }

        JobIntent jobIntent = (JobIntent) getItem(position);
        viewHolder.addressView.setText(jobIntent.address);
        // Only a nonzero createTime is formatted into the date view; for zero the view is not
        // written.
        if (jobIntent.createTime != 0)
            viewHolder.datetimeView.setText(DisplayUtils.formatTime(jobIntent.createTime));
        viewHolder.descriptionView.setText(jobIntent.content);
        // bind distance info.
        viewHolder.distanceView.setText(DistanceFormatter.formatDistance(new LatLng(jobIntent.latitude,
                                                                                    jobIntent.longitude),
                new LatLng(App.getInstance().latitude, App.getInstance().longitude)));

        return convertView;
    }

    /**
     * Holds a row's four text views so lookups happen once per inflated row.
     */
    private static class JobIntentViewHolder {
        TextView addressView;
        TextView descriptionView;
        TextView distanceView;
        TextView datetimeView;
    }
}
