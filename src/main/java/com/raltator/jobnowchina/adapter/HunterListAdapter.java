/*
 * Binds each list item, cast to JobIntent, into a reused row showing avatar, name, gender and age,
 * job count, self-evaluation, last location and an optional check mark. The time line shows either
 * the formatted creation time (when showTime is set) or a last-online text joined with a distance.
 * The distance and time strings computed for that line are written back onto the JobIntent, so
 * later binds of the same item reuse them. Rows are inflated once and their child views are kept
 * in a HunterViewHolder stored as the row's tag.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.amap.DistanceFormatter;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.DisplayUtils;

public class HunterListAdapter<T> extends BaseListAdapter<T> {

    /**
     * When true, each row shows the check mark image chosen from JobIntent.isChecked; when false
     * the image is GONE.
     */
    public boolean showCheckbox = true;
    /**
     * When true, the time line shows only the formatted creation time, and the distance and
     * last-online logic below is skipped.
     */
    public boolean showTime = false;

    public HunterListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // Every item must be a JobIntent despite the generic T, or this cast throws
        // ClassCastException.
        return bindView(convertView, (JobIntent) item);
    }

    /**
     * A convertView is reused only when its tag is a HunterViewHolder; a null view or one tagged
     * with anything else is replaced by a fresh inflate, and holder stays null so the view lookups
     * below run.
     */
    View bindView(View convertView, JobIntent job) {
        HunterViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext.get(), R.layout.view_hunter_list_item, null);
        } else if (convertView.getTag() instanceof HunterViewHolder) {
            holder = (HunterViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext.get(), R.layout.view_hunter_list_item, null);
        }
        if (holder == null) {
            holder = new HunterViewHolder();
            holder.avatarView = (URLImageView) convertView.findViewById(R.id.item_person_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_person_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_person_timdit);
            holder.jobCountView = (TextView) convertView.findViewById(R.id.item_person_jobcount);
            holder.authView = (TextView) convertView.findViewById(R.id.item_person_auth);
            holder.introView = (TextView) convertView.findViewById(R.id.item_person_des);
            holder.genderAgeView = (TextView) convertView.findViewById(R.id.item_person_agesex);
            holder.checkedView = (ImageView) convertView.findViewById(R.id.checked);
            convertView.setTag(holder);
        }

        holder.avatarView.setUrlString(job.avater_url, R.drawable.icon_personal_avatar);
        holder.nameView.setText(job.name);
        holder.genderAgeView.setText(mContext.get()
                                             .getString(job.getGender())
                + (job.age == 0
                ? "" : "　" + String.valueOf(job.age)));

        if (showTime) {
            holder.timeView.setText(DisplayUtils.formatTime(job.createTime));
        } else {
            String distance;
            // A zero distance takes the computed path: a straight-line distance from the item's
            // coordinates to the app's current location, formatted once and cached in distanceStr.
            if (job.distance == 0) {
                if (TextUtils.isEmpty(job.distanceStr)) {
                    distance = DistanceFormatter.formatDistance(new LatLng(job.latitude, job.longitude),
                            new LatLng(App.getInstance().latitude,
                                    App.getInstance().longitude));
                    job.distanceStr = distance;
                } else {
                    distance = job.distanceStr;
                }
            } else {
                distance = formatDistance(job.distance);
            }

            // A cached lastOnlineTimeStr is used as is; otherwise the creation time is formatted
            // and stored, and if that result is empty the row shows the distance alone with no " |
            // " separator.
            String lastOnlineTime = job.lastOnlineTimeStr;
            if (TextUtils.isEmpty(lastOnlineTime)) {
                lastOnlineTime = DisplayUtils.formatTime(job.createTime);
                holder.timeView.setText((TextUtils.isEmpty(lastOnlineTime) ? "" : lastOnlineTime + " | ") + distance);
                job.lastOnlineTimeStr = lastOnlineTime;
            } else {
                holder.timeView.setText(lastOnlineTime + " | " + distance);
            }
        }

        holder.jobCountView.setText(mContext.get().getString(R.string.job_count, job.jobCount));
        holder.introView.setText(TextUtils.isEmpty(job.evaluation) ? mContext.get()
                .getString(R.string.intro_tip) : job.evaluation);
        holder.authView.setText(job.lastLocation);
        if (showCheckbox) {
            holder.checkedView.setVisibility(View.VISIBLE);
            holder.checkedView.setImageResource(job.isChecked
                                                        ? R.drawable.checkbox_on
                                                        : R.drawable.checkbox_off);
        } else {
            holder.checkedView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Values above 1000 are shown in km with one decimal, e.g. 2345 gives "2.3km"; 1000 or less
     * stays in metres, e.g. 850 gives "850.0m" and 1000 gives "1000.0m". String.format uses the
     * default locale, so the decimal separator follows it.
     */
    private String formatDistance(double distance) {
        return distance > 1000 ?
                String.format("%.1f", distance * 1.0 / 1000) + "km" :
                String.format("%.1f", distance) + "m";
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    static class HunterViewHolder {
        TextView nameView;
        TextView timeView;
        TextView jobCountView;
        TextView authView;
        TextView introView;
        TextView genderAgeView;
        URLImageView avatarView;
        ImageView checkedView;
    }
}
