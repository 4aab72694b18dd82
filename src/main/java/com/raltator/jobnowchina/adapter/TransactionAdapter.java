/*
 * Shows TransationItem rows with an icon chosen by transaction kind, plus the time, a title, a
 * status in parentheses, and the amount followed by the R.string.yuan text. Rows are reused
 * through a ViewHolder kept as the view tag.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.TransationItem;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.DisplayUtils;

public class TransactionAdapter<T> extends BaseListAdapter<T>{
	/**
	 * Read once, when the adapter is constructed.
	 */
	boolean businessVersion = User.isBusinessVersion();
	
	public TransactionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_transaction_item, null);
			holder.image = (URLImageView) convertView.findViewById(R.id.img);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.amount = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding has no try/catch, so an item that is not a TransationItem throws a
		// ClassCastException out of getView.
		TransationItem ti = (TransationItem) getItem(position);
		//设置图片
		if(ti.isWithDraw()){
			// The checks run in order and the first true one picks the icon, so an item matching
			// several kinds gets the earliest match.
			holder.image.setImageResource(R.drawable.icon_withdraw_item);//提现图标
		}else if(ti.isPayJob()){//兼职支付职位时 使用原itemimg
			holder.image.setUrlString(ti.images, R.drawable.ico_avatar);
		}else if(ti.isPayDeposit()){
			holder.image.setImageResource(R.drawable.icon_pay_deposit);
		}else if(ti.isReturnDeposit()){
			holder.image.setImageResource(R.drawable.icon_deposit_return);
		}else if(ti.isRecharge()){
			holder.image.setImageResource(R.drawable.icon_charge);
		}else{
			// Other kinds map typeName through DisplayUtils.getIconByTypeName; a result of 0 means
			// no icon and falls back to R.drawable.icon_intent_netjob.
			int defRes = DisplayUtils.getIconByTypeName(ti.typeName);
			if(defRes == 0){
				defRes = R.drawable.icon_intent_netjob;
			}
			holder.image.setImageResource(defRes);
		}
		holder.time.setText(ti.time);
		holder.amount.setText(ti.getAmountText() + getString(R.string.yuan));
		
		if(ti.isWithDraw()){
			// Withdrawals show their status name in parentheses and the business type as title.
			// Other rows show the business type in parentheses and their own title.
			holder.status.setText("(" + ti.getStatusName2(false) + ")");
			holder.title.setText(ti.getBusiType(true));
		}else{
			holder.status.setText("(" + ti.getBusiType(true) + ")");
			holder.title.setText(ti.title);
		}
		// Status 0 colors the status text common_red and any other value uses cell_des. Both
		// branches set the color because rows are recycled.
		if(ti.status == 0){
			holder.status.setTextColor(mContext.get().getResources().getColor(R.color.common_red));
		}else{
			holder.status.setTextColor(mContext.get().getResources().getColor(R.color.cell_des));
		}		
		return convertView;
	}

	public static class ViewHolder {
		URLImageView image;
		TextView time;
		TextView title;
		TextView status;
		TextView amount;
	}

}
