/*
 * Lists MyCard payment options, each row showing an icon, the bank name and a selection button.
 * The icon is chosen by card id: -102 and -101 get their own drawables and any other id the
 * default card icon. The selected state is copied from the item on every bind.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.MyCard;

// 选择支付方式adapter
public class PayModeAdapter<T> extends BaseListAdapter<T> {

	public PayModeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayModeViewHolder holder;
		if (convertView == null) {
			holder = new PayModeViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_pay_mode, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.cell_title);
			holder.checkBox = (ImageButton) convertView.findViewById(R.id.checkbox);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
			convertView.setTag(holder);
		} else {
			holder = (PayModeViewHolder) convertView.getTag();
		}

		MyCard item = (MyCard) getItem(position);
		if(item.getId() == -102L)
			holder.avatarView.setImageResource(R.drawable.ico_card_union);
		else if(item.getId() == -101L)
			holder.avatarView.setImageResource(R.drawable.ico_card_ali);
		else holder.avatarView.setImageResource(R.drawable.ico_default_card);

		holder.titleView.setText(item.getBankName());
		// A focusable child in a list row keeps the row from receiving item clicks, so the button
		// is made non-focusable.
		holder.checkBox.setFocusable(false);
		holder.checkBox.setSelected(item.isSelected());

		return convertView;
	}

	public static class PayModeViewHolder {
		TextView titleView;
		ImageButton checkBox;
		ImageView avatarView;
	}
}
