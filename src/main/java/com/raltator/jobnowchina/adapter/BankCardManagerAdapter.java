/*
 * Renders each MyCard as a card row showing the bank name, card type text and formatted number
 * over a rounded, colored background. It uses the usual ViewHolder reuse of inflated rows.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.MyCard;
import com.raltator.jobnowchina.util.DrawableUtils;

public class BankCardManagerAdapter<T> extends BaseListAdapter<T>{

	public BankCardManagerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Lookups run only when the list supplies no recycled row; the holder is stored as the
		// view tag and read back on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_card_manager,
					null);
			holder.cardName = (TextView) convertView
					.findViewById(R.id.tv_cardname);
			holder.cardType = (TextView) convertView
					.findViewById(R.id.tv_cardtype);
			holder.cardNum = (TextView) convertView
					.findViewById(R.id.tv_cardnum);
			holder.cardLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_card);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			MyCard card = (MyCard) getItem(position);
			holder.cardName.setText(card.getBankName());
			holder.cardType.setText(card.getCardTypeStr());
			holder.cardNum.setText(card.getBankNumFormat());
			// A new drawable is built on every bind, recycled rows included, from the fixed color
			// and the eight values passed as given to DrawableUtils.createRoundedDrawable.
			// setBackgroundDrawable is the older platform form of setBackground.
			holder.cardLayout.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(Color.parseColor("#f26d5f"), 
					new float[] {10, 10, 10, 10,
								0,  0,  0,  0}
			));
		} catch (Exception e) {
			// Binding errors, such as a wrong item class, are only printed, and the row may be
			// left partly filled.
			e.printStackTrace();
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView cardName, cardType, cardNum;
		RelativeLayout cardLayout;

	}

}
