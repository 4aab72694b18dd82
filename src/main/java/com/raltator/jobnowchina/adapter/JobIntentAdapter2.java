/*
 * Shows job-seeker cards (JobIntent items) in a RecyclerView using the adapter_person layout.
 * createHolder inflates a card and caches its views in a JobIntentHolder. bindHolder fills those
 * views from the item at that position, computing formatted distance and time strings and caching
 * them on the item itself. Each card stores its JobIntent as the view tag and gets a
 * JobIntentClickListener, which hands that item and position to itemClickListener.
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
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.ui.widget.xrecycler.XRecyclerView;
import com.raltator.jobnowchina.util.DisplayUtils;

import java.util.List;

public class JobIntentAdapter2 extends RecyclerView.Adapter{

	private Context context ;
	
	public List<JobIntent> jobIntents = null;

	public XRecyclerView.OnItemClickListener<JobIntent> itemClickListener;

	
	public JobIntentAdapter2(Context context,List<JobIntent> jobIntents) {
		super();
		this.context = context;
		this.jobIntents = jobIntents;
	}
	
	public JobIntentAdapter2(Context context,List<JobIntent> jobIntents, XRecyclerView.OnItemClickListener<JobIntent> itemClickListener) {
		this(context, jobIntents);
		this.itemClickListener = itemClickListener;
	}
	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((JobIntentHolder) holder, position);
	}
	
	
	
	public JobIntentHolder createHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_person, parent, false);

		JobIntentHolder holder = new JobIntentHolder(convertView);
		return holder;
	}
	
	public void bindHolder(JobIntentHolder holder, int position ) {
		
		JobIntent jobIntent = jobIntents.get(position);
		
		// The placeholder is set before the URL, so a recycled card starts from it rather than
		// from the previous person's image.
		holder.avatarView.setImageResource(R.drawable.ico_avatar);
		holder.avatarView.setUrlString(jobIntent.avater_url);
		holder.nameView.setText(jobIntent.name);
		
		// Gender text comes from the resource id that getGender returns, followed by a full-width
		// space and the age; an age of 0 leaves only the gender.
		holder.ageSexView.setText(context.getString(jobIntent.getGender()) + (jobIntent.age == 0? "" : "　" + String.valueOf(jobIntent.age)));
		
		double distance = jobIntent.distance;
		String formatDistance = "";
		// A distance of 0 means none was supplied. The distance from the item's coordinates to the
		// app's current location is then formatted once and cached in distanceStr for later binds.
		if(distance == 0) {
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
		// When no time string is cached, createTime is formatted and stored in lastOnlineTimeStr.
		// An empty result drops the " | " separator, so only the distance shows.
		if(TextUtils.isEmpty(str)) {
			formatTime = DisplayUtils.formatTime(jobIntent.createTime);
			holder.timeDistanceView.setText((TextUtils.isEmpty(formatTime)? "" : formatTime + " | ") + formatDistance);
			jobIntent.lastOnlineTimeStr = formatTime;
		}else {
			holder.timeDistanceView.setText(str + " | " + formatDistance);
		}
		
		
		holder.jobCountView.setText(context.getString(R.string.job_count, jobIntent.jobCount));
		
		holder.introView.setText(TextUtils.isEmpty(jobIntent.introduction)? context.getString(R.string.intro_tip) : jobIntent.introduction);
		
		holder.authView.setText(jobIntent.lastLocation);

		// JobIntentClickListener reads the item back from this tag, together with the position
		// fixed at this bind.
		holder.itemView.setTag(jobIntent);
		holder.itemView.setOnClickListener(new JobIntentClickListener(this, position));
	
	
	}

	@Override
	public int getItemCount() {
		return jobIntents.size();
	}
	
	/**
	 * Meters above 1000 become kilometers with one decimal, e.g. 1500 gives "1.5km"; 1000 and
	 * below stay in meters, e.g. 850 gives "850.0m".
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
	 * Every view is looked up once when the card is created, so binding needs no findViewById
	 * calls.
	 */
	public static class JobIntentHolder extends RecyclerView.ViewHolder {
		public URLImageView avatarView;
		public TextView nameView;
		public TextView timeDistanceView;
		public TextView jobCountView;
		public TextView authView;
		public TextView introView;
		public TextView ageSexView;
		public JobIntentHolder(View itemView) {
			super(itemView);

			avatarView = (URLImageView)itemView.findViewById(R.id.item_person_icon);
			nameView = (TextView) itemView.findViewById(R.id.item_person_name);
			timeDistanceView = (TextView) itemView.findViewById(R.id.item_person_timdit);
			jobCountView = (TextView) itemView.findViewById(R.id.item_person_jobcount);
			authView = (TextView) itemView.findViewById(R.id.item_person_auth);
			introView = (TextView) itemView.findViewById(R.id.item_person_des);
			ageSexView = (TextView) itemView.findViewById(R.id.item_person_agesex);
		}
	}
	
	
}
