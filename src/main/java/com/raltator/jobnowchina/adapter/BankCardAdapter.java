/*
 * Binds each MyCard item into a row with the bank name, a line built from the card number's last
 * four characters, and a check icon. Rows are reused through a ViewHolder stored as the view tag,
 * so findViewById runs only when a row is first inflated.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.MyCard;

public class BankCardAdapter<T> extends BaseListAdapter<T>{
	
	public BankCardAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_car_list, null);
			holder.bankName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.bankNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.imageView19);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			MyCard myCard = (MyCard) getItem(position);
			holder.bankName.setText(myCard.getBankName());
			String cardNum = myCard.getBankNum();
			// The number line is set only for numbers longer than four characters. For
			// "6222021234" the suffix is "1234", which is passed as the format argument of
			// R.string.trans_tips.
			if(!TextUtils.isEmpty(cardNum) && cardNum.length() > 4){
				String suffix = cardNum.substring(cardNum.length()-4, cardNum.length());
				holder.bankNum.setText(getString(R.string.trans_tips, suffix));
			}
			
			// GONE rather than INVISIBLE, so unselected rows keep no space for the icon.
			holder.checkIcon.setVisibility(myCard.isSelected() ? View.VISIBLE : View.GONE);
			
		} catch (Exception e) {
			// Any failure, such as an item that is not a MyCard, is only printed, and the row is
			// returned as far as it was bound.
			e.printStackTrace();
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView bankName, bankNum;
		ImageView checkIcon;
	}


}
