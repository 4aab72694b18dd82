/*
 * Binds a list of NetPartTimeJob entries to adapter_job rows in a RecyclerView, with JobHolder
 * keeping each row's views. bindJob fills the icon, title, salary, relative publish time,
 * distance, up to three work-type labels and the deposit, full, applied and top badges. The
 * relative time and a computed distance are stored back on the job through setDiffTime and
 * setFormatDistance, so later binds of the same job reuse them. Each row gets the job as its view
 * tag and a JobClickListener. When the row is tapped, that listener reads the tag and the public
 * itemClickListener.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.amap.DistanceFormatter;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.ui.widget.CircularImageView;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.ui.widget.xrecycler.XRecyclerView;
import com.raltator.jobnowchina.util.DisplayUtils;

import java.util.List;

public class NetPartTimeJobAdapter2 extends RecyclerView.Adapter {

    private Context context = null;
    /**
     * Public and used directly as the data; getItemCount and bindJob read it on each call.
     */
    public List<NetPartTimeJob> jobs = null;

    public XRecyclerView.OnItemClickListener<NetPartTimeJob> itemClickListener;

    public NetPartTimeJobAdapter2(Context context, List<NetPartTimeJob> jobs) {
        this.context = context;
        this.jobs = jobs;
    }

    public NetPartTimeJobAdapter2(Context context, List<NetPartTimeJob> jobs, XRecyclerView.OnItemClickListener<NetPartTimeJob> itemClickListener) {
        this(context, jobs);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    public JobHolder createJobHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the RecyclerView attaches the
        // row itself while the row still gets layout params from the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_job,
                parent, false);
        return new JobHolder(view);
    }


    /**
     * Takes metres and gives one decimal place. Above 1000 it switches to kilometres: 1500 gives
     * "1.5km", while exactly 1000 gives "1000.0m" and 850 gives "850.0m".
     */
    private String formatDistance(double distance) {
        String distanceStr;
        if (distance > 1000) {
            double km = 1.0 * distance / 1000;
            distanceStr = String.format("%.1f", km) + "km";
        } else {
            distanceStr = String.format("%.1f", distance) + "m";
        }
        return distanceStr;
    }

    public void bindJob(JobHolder holder, int position) {
        NetPartTimeJob job = jobs.get(position);

        if (!TextUtils.isEmpty(job.getType())) {
            // An icon is set only for a non-empty type; otherwise the image view keeps what it
            // already shows.
            holder.icon.setImageResource(DisplayUtils.getJobTypeIcon(job.getType()));
        }

        holder.title.setText(job.getTitle());

        // Appending "" makes setText take a String, so a numeric salary is not read as a resource
        // id.
        holder.salary.setText(job.getSallary() + "");

        String diffTime = job.getDiffTime();
        final String formatDistance = job.getFormatDistance();
        // The first bind works out the text from publishTime and stores it on the job; later binds
        // show the stored text.
        if (TextUtils.isEmpty(diffTime)) {
            diffTime = DisplayUtils.formatDiffTime(job.publishTime);
            holder.onlineTime.setText(diffTime);
            job.setDiffTime(diffTime);
        } else {
            holder.onlineTime.setText(diffTime);
        }

        double distance = job.getDistance();

        // Without a server distance, compute it from the current location
        if (distance == 0) {
            // A formatted distance already stored on the job is reused. Otherwise it is worked out
            // between the job's coordinates and the location held by App, then stored on the job.
            if (TextUtils.isEmpty(formatDistance)) {
                LatLng maker1 = new LatLng(job.getLatitude(),job.getLongitude());
                LatLng maker2 = new LatLng(App.getInstance().latitude,App.getInstance().longitude);
                String fDistance = DistanceFormatter.formatDistance(maker1,maker2);
                holder.distance.setText(fDistance);
                job.setFormatDistance(fDistance);
            } else {
                holder.distance.setText(formatDistance);
            }
        } else {
            // A non-zero server distance is formatted again on every bind and not stored.
            String dis1 = formatDistance(distance);
            holder.distance.setText(dis1);
        }

        // Hidden with INVISIBLE first, so a reused row drops old labels but keeps their space.
        holder.eva1.setVisibility(View.INVISIBLE);
        holder.eva2.setVisibility(View.INVISIBLE);
        holder.eva3.setVisibility(View.INVISIBLE);

        String workTypes = job.getWorkTypeStr();
        if (!TextUtils.isEmpty(workTypes)) {
            // The regex matches a literal comma; "a,b,c,d" shows a, b and c, and d is dropped.
            String[] workType = workTypes.split("\\,");
            int length = workType.length > 3 ? 3 : workType.length;
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    holder.eva1.setVisibility(View.VISIBLE);
                    holder.eva1.setText(workType[0]);
                } else if (i == 1) {
                    holder.eva2.setVisibility(View.VISIBLE);
                    holder.eva2.setText(workType[1]);
                } else if (i == 2) {
                    holder.eva3.setVisibility(View.VISIBLE);
                    holder.eva3.setText(workType[2]);
                }
            }
        }

        // The deposit badge shows only for a positive deposit.
        holder.deposit.setVisibility(job.deposit > 0 ? View.VISIBLE : View.GONE);

        holder.full.setVisibility(job.isFull() ? View.VISIBLE : View.GONE);

        holder.applied.setVisibility(job.isApplied() ? View.VISIBLE : View.GONE);

        holder.top.setVisibility(job.isTop() ? View.VISIBLE : View.GONE);

        // The tag must be set before the click listener, which reads the job from it.
        holder.itemView.setTag(job);
        // The position is fixed at bind time and passed to the listener unchanged on tap.
        holder.itemView.setOnClickListener(new JobClickListener(this, position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindJob((JobHolder)viewHolder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createJobHolder(viewGroup, i);
    }

    /**
     * Looks up the views of a person row by id once per row.
     */
    public static class PersonHolder extends RecyclerView.ViewHolder {

        public URLImageView icon;
        public TextView name;
        public TextView time;
        public TextView jobCount;
        public TextView auth;
        public TextView description;
        public TextView ageSex;

        public PersonHolder(View itemView) {
            super(itemView);
            icon = (URLImageView) itemView.findViewById(R.id.item_person_icon);
            name = (TextView) itemView.findViewById(R.id.item_person_name);
            time = (TextView) itemView.findViewById(R.id.item_person_timdit);
            jobCount = (TextView) itemView.findViewById(R.id.item_person_jobcount);
            auth = (TextView) itemView.findViewById(R.id.item_person_auth);
            description = (TextView) itemView.findViewById(R.id.item_person_des);
            ageSex = (TextView) itemView.findViewById(R.id.item_person_agesex);
        }
    }

    /**
     * Keeps every view of a job row so bindJob can fill it without searching the view tree.
     */
    public static class JobHolder extends RecyclerView.ViewHolder {

        public CircularImageView icon;
        public TextView title;
        public TextView salary;
        public TextView applied;
        public TextView full;
        public TextView top;
        public TextView eva1;
        public TextView eva2;
        public TextView eva3;
        public TextView onlineTime; /*上线时间*/
        public TextView distance;
        public TextView deposit;

        public JobHolder(View itemView) {
            super(itemView);
            icon = (CircularImageView) itemView.findViewById(R.id.item_job_icon);
            title = (TextView) itemView.findViewById(R.id.item_job_name);
            salary = (TextView) itemView.findViewById(R.id.item_job_sal);
            applied = (TextView) itemView.findViewById(R.id.item_applyed);
            full = (TextView) itemView.findViewById(R.id.item_full);
            top = (TextView) itemView.findViewById(R.id.is_top);
            eva1 = (TextView) itemView.findViewById(R.id.item_job_eva1);
            eva2 = (TextView) itemView.findViewById(R.id.item_job_eva2);
            eva3 = (TextView) itemView.findViewById(R.id.item_job_eva3);
            onlineTime = (TextView) itemView.findViewById(R.id.item_job_onlinetime);
            distance = (TextView) itemView.findViewById(R.id.item_job_distance);
            deposit = (TextView) itemView.findViewById(R.id.item_deposit);
        }
    }
}
