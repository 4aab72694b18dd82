/*
 * Renders job rows for items that are NetPartTimeJob instances, showing status, update time,
 * title, type icon and the need, join and enroll counts. The inherited isEditing flag switches
 * each row between two modes. Edit mode shows a red checkbox reflecting the item's isChecked flag;
 * normal mode shows a mask only when the job is new. Views are reused through a JobViewHolder tag,
 * so each bind sets the fields that vary.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.DisplayUtils;

public class JobListAdapter<T> extends BaseListAdapter<T>

{
	public JobListAdapter(Context context)
	{
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		JobViewHolder holder;
		if (convertView == null)
		{
			holder = new JobViewHolder();
			convertView = mInflater.inflate(R.layout.view_postjob_list_item, null);

			holder.statusText = (TextView) convertView.findViewById(R.id.status);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);

			holder.needText = (TextView) convertView.findViewById(R.id.need_x);
			holder.joinText = (TextView) convertView.findViewById(R.id.join_x);
			holder.enrollText = (TextView) convertView.findViewById(R.id.enroll_x);
			
			holder.jobImage = (URLImageView) convertView.findViewById(R.id.img);
			holder.maskImage = (ImageView) convertView.findViewById(R.id.mask);
			holder.checkedImage = (ImageView) convertView.findViewById(R.id.checked);
			
			convertView.setTag(holder);
		} else
		{
			holder = (JobViewHolder) convertView.getTag();
		}

		// The generic type is not enforced, so items must be NetPartTimeJob or this cast throws.
		NetPartTimeJob item = (NetPartTimeJob) getItem(position);
		holder.statusText.setText(item.convertJobStatus(item.getStatus()));
		holder.timeText.setText(DisplayUtils.formatTime(item.getUpdateTime()));
		holder.titleText.setText(item.getTitle());
		if(!TextUtils.isEmpty(item.getType()))
			holder.jobImage.setImageResource(DisplayUtils.getJobTypeIcon(item.getType()));
		// Both branches set the checkbox's visibility, since a reused row may come from the other
		// mode.
		if(isEditing)
		{
			holder.maskImage.setVisibility(View.GONE);
			holder.checkedImage.setVisibility(View.VISIBLE);
			holder.checkedImage.setImageResource(item.isChecked ? R.drawable.checkbox_red_on : R.drawable.checkbox_red_off);
		}else{
			holder.checkedImage.setVisibility(View.GONE);
			holder.maskImage.setVisibility(item.getIsNew() ? View.VISIBLE : View.GONE);
		}
		
		// Counts are formatted through the inherited getString with format arguments, which needs
		// the weakly held context to still be alive.
		holder.needText.setText(getString(R.string.need_x, item.getNeedPersons()));
		holder.joinText.setText(getString(R.string.join_x, item.getJoinedPersons()));
		holder.enrollText.setText(getString(R.string.enroll_x, item.getEnrollPersons()));
		
		// Only a highLight value of 1 gives the tinted background; any other value resets it to
		// transparent, which also clears the tint on reused rows.
		if(item.highLight == 1)
			convertView.setBackgroundColor(Color.parseColor("#FEF1ED"));
		else
			convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}
	
	/**
	 * Caches the row's child views so the lookups run once per inflated row.
	 */
	public static class JobViewHolder
	{
		TextView statusText;
		TextView timeText;
		TextView titleText;
		TextView needText;
		TextView joinText;
		TextView enrollText;
		ImageView checkedImage;
		URLImageView jobImage;
		public ImageView maskImage;
	}
}
