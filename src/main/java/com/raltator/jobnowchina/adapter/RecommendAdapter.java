/*
 * Renders recommendation rows in one of two modes chosen at construction. With showJobs, each item
 * is one NetPartTimeJob shown as a job card; otherwise each item is a list of RecomendPerson shown
 * as a stack of person cards. Every bind empties the row's content container and inflates fresh
 * child views, each with its own click listener that opens the job or person detail page through
 * the adapter's context. The row's time label comes from the job's update time or from the first
 * person's time.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.amap.DistanceFormatter;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.RecomendPerson;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.DisplayUtils;

import java.util.List;

public class RecommendAdapter<T> extends BaseListAdapter<T>
{
	private OnSelectListener listener;
	/**
	 * Decides how getView casts items, so it must match what was added to the list.
	 */
	public boolean showJobs = true;
	public RecommendAdapter(Context context,boolean showjosb)
	{
		super(context);
		showJobs = showjosb;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RecommendViewHolder holder;
		if (convertView == null)
		{
			holder = new RecommendViewHolder();
			convertView = mInflater.inflate(R.layout.view_recommand_list_item, null);

			holder.maskImage = (ImageView) convertView.findViewById(R.id.mask);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else
		{
			holder = (RecommendViewHolder) convertView.getTag();
		}
		// Recycled rows still hold the previous cards, so the container is emptied before new ones
		// are added.
		holder.contentLayout.removeAllViews();
		
		// Stays 0 when a person list is empty, so the label then shows the formatted zero
		// timestamp.
		long time = 0;
		if(showJobs)
		{
			NetPartTimeJob item = (NetPartTimeJob) getItem(position);
			time = item.getUpdateTime();
			View jobView = mInflater.inflate(R.layout.view_recommand_job_list_item, null);
			TextView bottomTextView = (TextView) jobView.findViewById(R.id.text1);
			TextView rightTop = (TextView) jobView.findViewById(R.id.text2);
			int avatarId = DisplayUtils.getJobTypeIcon(item.getType());
			// A non-positive id means no icon for this type, and the avatar is then left
			// untouched.
			if(avatarId > 0)
			{
				URLImageView avatarView = (URLImageView) jobView.findViewById(R.id.avatar);
				avatarView.setImageResource(avatarId);
			}
			// The mask shows only for jobs with a positive deposit; INVISIBLE keeps its space in
			// the layout.
			holder.maskImage.setVisibility(item.deposit > 0 ? View.VISIBLE : View.INVISIBLE);
			bottomTextView.setText(item.getTitle());
			// Salary is shown after a yuan sign and followed by a unit string from resources.
			rightTop.setText("￥" + item.getSallary() + getString(R.string.yuan_ci));
			holder.contentLayout.addView(jobView);
			View.OnClickListener jobClickListener = new RecommendJobClickListener(this,item);
			jobView.setOnClickListener(jobClickListener);
		}else{
			
			// Unchecked cast: in person mode every item must be a List of RecomendPerson.
			List<RecomendPerson> list = (List<RecomendPerson>)getItem(position);
			if(list.size() > 0)
				time = list.get(0).getTime();
			for(RecomendPerson person : list)
			{
				View personView = mInflater.inflate(R.layout.view_recommend_person_list_item, null);
				URLImageView avatarView = (URLImageView) personView.findViewById(R.id.item_person_icon);
		
				avatarView.setUrlString(person.getImage());
				TextView nameView = (TextView) personView.findViewById(R.id.item_person_name);
				TextView authView   = (TextView) personView.findViewById(R.id.item_person_auth);
				TextView jobCountView = (TextView) personView
						.findViewById(R.id.item_person_jobcount);
				TextView timedistView = (TextView) personView
						.findViewById(R.id.item_person_timdit);
				// Joins the last-located time with the distance between the person and the
				// coordinates held on the App instance.
				String times = DisplayUtils.formatTime(person.getLastLocatedTime())+" | "+DistanceFormatter.formatDistance(new LatLng(person.getLatitude(),person.getLongitude()), new LatLng(App.getInstance().latitude,App.getInstance().longitude));
				timedistView.setText(times);
				nameView.setText(person.getName());
				// Hidden first and shown only when the auth status is exactly 1.
				authView.setVisibility(View.GONE);
				if(person.getAuthStatus() == 1)
					authView.setVisibility(View.VISIBLE);
				jobCountView.setText(getString(R.string.job_count, person.getJobCount()));
				holder.contentLayout.addView(personView);
				View.OnClickListener personClickListener = new RecommendPersonClickListener(this,person);
				personView.setOnClickListener(personClickListener);
			}
		}

		// Formatted as month-day hour:minute.
		holder.timeText.setText(AppUtils.formatDate(time, "MM-dd HH:mm"));

		return convertView;
	}
	
	
	public static class RecommendViewHolder
	{
		LinearLayout contentLayout;
		ImageView maskImage;
		TextView timeText;
	}
	
	public void setOnSelectListener(OnSelectListener listener)
	{
		this.listener = listener;
	}
	
	public interface OnSelectListener
	{
		void onSelect(int position);
	}
}
