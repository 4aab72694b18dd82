/*
 * Binds enrolled-person rows (avatar, name, gender, age and an authentication badge) using the
 * list and inflater from BaseListAdapter. Each row's views are cached in an EnrolledHolder stored
 * as the view tag.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.job.EnrolledActivity;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.ImageOptionsFactory;

public class EnrolledAdapter<T> extends BaseListAdapter<T> {

	public EnrolledAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EnrolledHolder holder;
		if(null == convertView) {
			holder = new EnrolledHolder();
			convertView = mInflater.inflate(R.layout.adapter_enrolled_item, null);
			holder.iconView = (URLImageView) convertView.findViewById(R.id.item_person_icon);
			holder.genderView = (TextView) convertView.findViewById(R.id.gender);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_person_name);
			holder.ageView = (TextView) convertView.findViewById(R.id.age);
			holder.authView = (TextView) convertView.findViewById(R.id.auth);
			convertView.setTag(holder);
		} else {
			holder = (EnrolledHolder) convertView.getTag();
		}

		try {
			// Items are cast to EnrolledActivity.EnrolledPerson whatever T is. Any exception while
			// binding is caught and printed, and the row is returned with whatever it held before.
			EnrolledActivity.EnrolledPerson enrolledPerson = (EnrolledActivity.EnrolledPerson) getItem(position);
			holder.genderView.setText(enrolledPerson.gender);
			// The age is inserted into the x_age format string resource.
			holder.ageView.setText(getString(R.string.x_age, enrolledPerson.age));
			// The badge shows only for the exact value "PASSED"; with the constant first, a null
			// isAuthen simply hides it.
			holder.authView.setVisibility("PASSED".equals(enrolledPerson.isAuthen)? View.VISIBLE: View.GONE);
			holder.nameView.setText(enrolledPerson.name);
			ImageLoader.getInstance().displayImage(enrolledPerson.imageUrl, holder.iconView, ImageOptionsFactory.avatarOptions());
		}catch (Exception e){
			e.printStackTrace();
		}

		return convertView;
	}

	public static class EnrolledHolder {
		TextView nameView;
		TextView genderView;
		TextView ageView;
		TextView authView;
		URLImageView iconView;
	}


}
