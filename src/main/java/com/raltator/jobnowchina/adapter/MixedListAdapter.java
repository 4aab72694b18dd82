/*
 * Fills a ListView from one list holding three kinds of item. JobIntent and Person entries both
 * use the adapter_person card with a PersonCardHolder, while NetPartTimeJob entries use the
 * adapter_job card with a JobCardHolder. getView picks the binder by the item's runtime type.
 * Because the adapter keeps BaseAdapter's single view type, a recycled view may come from the
 * other layout; each binder therefore reuses it only when its tag holds the matching holder class,
 * and otherwise inflates a fresh one. Distance and time strings for JobIntent and job items are
 * computed once and cached on the item objects.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.amap.DistanceFormatter;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.ui.widget.CircularImageView;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.DisplayUtils;

import java.util.List;

public class MixedListAdapter extends BaseAdapter {

    private List<Object> items;
    private Context context;

    public MixedListAdapter(Context context, List<Object> items) {
        super();
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items == null? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = items.get(position);
        // Items of any other type are not bound, and the given convertView is returned as it came,
        // which may be null.
        if (obj instanceof JobIntent) {
            convertView = bindJobIntentView(convertView, (JobIntent) obj);
        } else if (obj instanceof Person) {
            convertView = bindPersonView(convertView, (Person) obj);
        } else if (obj instanceof NetPartTimeJob) {
            convertView = bindJobView(convertView, (NetPartTimeJob) obj);
        }
        return convertView;
    }

    View bindPersonView(View convertView, Person person) {
        PersonCardHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_person, null);
        } else {
            if (convertView.getTag() instanceof PersonCardHolder) {
                holder = (PersonCardHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.adapter_person, null);
            }
        }

        if (holder == null) {
            holder = new PersonCardHolder();
            holder.iconView = (URLImageView) convertView.findViewById(R.id.item_person_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_person_name);
            holder.timeDistanceView = (TextView) convertView.findViewById(R.id.item_person_timdit);
            holder.jobCountView = (TextView) convertView.findViewById(R.id.item_person_jobcount);
            holder.authView = (TextView) convertView.findViewById(R.id.item_person_auth);
            holder.desView = (TextView) convertView.findViewById(R.id.item_person_des);
            holder.ageSexView = (TextView) convertView.findViewById(R.id.item_person_agesex);
            // The layout's own label text is kept before any binding changes it. This lets
            // bindPersonView restore it after bindJobIntentView has written a location into the
            // same view.
            holder.authLabel = holder.authView.getText();
            convertView.setTag(holder);
        }

        holder.iconView.setBackgroundResource(R.drawable.icon_personal_avatar);
        holder.iconView.setUrlString(person.avatar);
        // A null or empty fullName shows as blank.
        holder.nameView.setText(TextUtils.isEmpty(person.fullName)? "" : person.fullName);
        holder.ageSexView.setText(context.getString(person.getGender()) + (person.age == 0? "" : "　" + person.age));
        // Unlike JobIntent items, time and distance here are recomputed on every bind against the
        // app's current location.
        holder.timeDistanceView.setText(DisplayUtils.formatTime(person.lastOnlineTime) +
                " | " + DistanceFormatter.formatDistance(new LatLng(person.lati ,person.longi), new LatLng(App.getInstance().latitude, App.getInstance().longitude)));
        holder.jobCountView.setText(context.getString(R.string.job_count, person.transactionNum));
        holder.desView.setText(person.introduction);
        // The badge is hidden first, its text reset to the kept label, and then shown only for
        // authStatus 1, so a recycled card keeps neither a location text nor a badge from its
        // previous item.
        holder.authView.setVisibility(View.GONE);
        holder.authView.setText(holder.authLabel);
        if (person.authStatus == 1) {//已认证
            holder.authView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Binds a JobIntent with the same card and rules as JobIntentAdapter2.bindHolder, except that
     * the description comes from evaluation and the location badge is always shown.
     */
    View bindJobIntentView(View convertView, JobIntent jobIntent) {

        PersonCardHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_person, null);
        } else {
            if (convertView.getTag() instanceof PersonCardHolder) {
                holder = (PersonCardHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.adapter_person, null);
            }
        }

        if (holder == null) {
            holder = new PersonCardHolder();
            holder.iconView = (URLImageView) convertView.findViewById(R.id.item_person_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_person_name);
            holder.timeDistanceView = (TextView) convertView.findViewById(R.id.item_person_timdit);
            holder.jobCountView = (TextView) convertView.findViewById(R.id.item_person_jobcount);
            holder.authView = (TextView) convertView.findViewById(R.id.item_person_auth);
            holder.desView = (TextView) convertView.findViewById(R.id.item_person_des);
            holder.ageSexView = (TextView) convertView.findViewById(R.id.item_person_agesex);
            holder.authLabel = holder.authView.getText();
            convertView.setTag(holder);
        }

        holder.iconView.setImageResource(R.drawable.icon_personal_avatar);
        holder.iconView.setUrlString(jobIntent.avater_url);
        holder.nameView.setText(jobIntent.name);
        holder.ageSexView.setText(context.getString(jobIntent.getGender()) + (jobIntent.age == 0 ? "" : "　" + String.valueOf(jobIntent.age)));

        double distance = jobIntent.distance;
        String formatDistance = "";
        // A distance of 0 means no supplied distance, so one is computed from the coordinates to
        // the app's location and cached in distanceStr; otherwise formatDistance converts the
        // meters.
        if (distance == 0) {
            if(TextUtils.isEmpty(jobIntent.distanceStr)) {
                formatDistance = DistanceFormatter.formatDistance(new LatLng(jobIntent.latitude, jobIntent.longitude), new LatLng(App.getInstance().latitude, App.getInstance().longitude));
                jobIntent.distanceStr = formatDistance;
            }else {
                formatDistance = jobIntent.distanceStr;
            }
        }else {
            formatDistance = formatDistance(distance);
        }

        String formatTime;
        String str = jobIntent.lastOnlineTimeStr;
        // A missing time string is built from createTime and cached; when it comes out empty, the
        // " | " separator is left out.
        if(TextUtils.isEmpty(str)) {
            formatTime = DisplayUtils.formatTime(jobIntent.createTime);
            holder.timeDistanceView.setText((TextUtils.isEmpty(formatTime)? "" : formatTime + " | ") + formatDistance);
            jobIntent.lastOnlineTimeStr = formatTime;
        }else {
            holder.timeDistanceView.setText(str + " | " + formatDistance);
        }

        holder.jobCountView.setText(context.getString(R.string.job_count, jobIntent.jobCount));
        holder.desView.setText(jobIntent.evaluation);
        holder.authView.setText(jobIntent.lastLocation);
        // Always made visible here because a Person binding may have hidden it on a recycled card.
        holder.authView.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Above 1000 meters the value is shown in kilometers with one decimal, e.g. 2500 gives
     * "2.5km"; otherwise it stays in meters, e.g. 300 gives "300.0m".
     */
    private String formatDistance(double distance) {
        String distanceStr = "";
        if(distance > 1000) {
            distanceStr = String.format("%.1f", distance/1000) ;
            distanceStr += "km";
        }else {
            distanceStr = String.format("%.1f", distance) ;
            distanceStr += "m";
        }

        return distanceStr;
    }

    /**
     * Binds a NetPartTimeJob to a job card, caching its nine views in a JobCardHolder on first
     * use.
     */
    View bindJobView(View view, NetPartTimeJob job) {

        JobCardHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.adapter_job, null);
        } else {
            if (view.getTag() instanceof JobCardHolder) {
                holder = (JobCardHolder) view.getTag();
            } else {
                view = View.inflate(context, R.layout.adapter_job, null);
            }
        }

        if (holder == null) {
            holder = new JobCardHolder();
            holder.iconView = (CircularImageView) view.findViewById(R.id.item_job_icon);
            holder.titleView = (TextView) view.findViewById(R.id.item_job_name);
            holder.salaryView = (TextView) view.findViewById(R.id.item_job_sal);
            holder.eva1View = (TextView) view.findViewById(R.id.item_job_eva1);
            holder.eva2View = (TextView) view.findViewById(R.id.item_job_eva2);
            holder.eva3View = (TextView) view.findViewById(R.id.item_job_eva3);
            holder.onlineTimeView = (TextView) view.findViewById(R.id.item_job_onlinetime);
            holder.distanceView = (TextView) view.findViewById(R.id.item_job_distance);
            holder.depositView = (TextView) view.findViewById(R.id.item_deposit);
            view.setTag(holder);
        }

        // The type icon is set only when a type is present; an empty type leaves the icon view as
        // it was.
        if (!TextUtils.isEmpty(job.getType())) {
            holder.iconView.setImageResource(DisplayUtils.getJobTypeIcon(job.getType()));
        }

        holder.titleView.setText(job.getTitle());
        // Appending "" turns the salary value into text before it reaches setText.
        holder.salaryView.setText(job.getSallary() + "");
        holder.onlineTimeView.setText(DisplayUtils.formatTime(job.createTime));

        double distance = job.getDistance();
        // The cached formatted distance is read first. With a distance of 0 and no cached string,
        // one is computed from the job's coordinates to the app's location and stored back through
        // setFormatDistance.
        String formatDistance = job.getFormatDistance();
        if (distance == 0) {
            if (TextUtils.isEmpty(formatDistance)) {
                formatDistance = DistanceFormatter.formatDistance(new LatLng(job.getLatitude(), job.getLongitude()), new LatLng(App.getInstance().latitude, App.getInstance().longitude));
                holder.distanceView.setText(formatDistance);
                job.setFormatDistance(formatDistance);
            } else {
                holder.distanceView.setText(formatDistance);
            }
        } else {
            formatDistance = formatDistance(distance);
            holder.distanceView.setText(formatDistance);
        }

        // All three tag views are hidden first, so a recycled card shows no tags left over from
        // its previous job; INVISIBLE keeps their space in the layout.
        holder.eva1View.setVisibility(View.INVISIBLE);
        holder.eva2View.setVisibility(View.INVISIBLE);
        holder.eva3View.setVisibility(View.INVISIBLE);

        String descTag = job.getDescTag();
        if (!TextUtils.isEmpty(descTag)) {
            // Tags are comma-separated and at most three are shown: "a,b" fills the first two and
            // leaves the third hidden, while "a,b,c,d" drops "d".
            String[] tags = descTag.split("\\,");
            int length = tags.length > 3 ? 3 : tags.length;
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    holder.eva1View.setVisibility(View.VISIBLE);
                    holder.eva1View.setText(tags[0]);
                } else if (i == 1) {
                    holder.eva2View.setVisibility(View.VISIBLE);
                    holder.eva2View.setText(tags[1]);
                } else if (i == 2) {
                    holder.eva3View.setVisibility(View.VISIBLE);
                    holder.eva3View.setText(tags[2]);
                }
            }
        }
        // The deposit badge shows only for a positive deposit, again with INVISIBLE keeping its
        // space.
        holder.depositView.setVisibility(job.deposit > 0 ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    /**
     * Cached views of a job card, stored as its tag.
     */
    static class JobCardHolder {//任务
        CircularImageView iconView;
        TextView titleView;
        TextView salaryView;
        TextView onlineTimeView;
        TextView distanceView;
        TextView eva1View;
        TextView eva2View;
        TextView eva3View;
        TextView depositView;
    }

    /**
     * Cached views of a person card, shared by the Person and JobIntent bindings; authLabel keeps
     * the layout's original badge text.
     */
    static class PersonCardHolder {//兼职生
        URLImageView iconView;
        TextView nameView;
        TextView ageSexView;
        TextView timeDistanceView;
        TextView jobCountView;
        TextView authView;
        CharSequence authLabel;
        TextView desView;
    }

}
