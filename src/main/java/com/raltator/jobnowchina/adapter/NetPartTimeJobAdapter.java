/*
 * Lists NetPartTimeJob items through HolderAdapter, supplying the layout id and JobViewHolder. For
 * each row, bind fills the title, salary, publish time, up to three work-type tags, a flow icon, a
 * status label and a divider.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.util.AppUtils;

public class NetPartTimeJobAdapter extends HolderAdapter<NetPartTimeJob> {

	public NetPartTimeJobAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.adapter_wiperepeat_item;
	}

	@Override
	protected ViewHolder<NetPartTimeJob> createViewHolder(View v) {
		// The edit flag and the item count are copied into the holder when its row is created and
		// are not refreshed when that row is recycled.
		return new JobViewHolder(v, isEditing, getCount());
	}
	
	static class JobViewHolder extends ViewHolder<NetPartTimeJob>{

		public JobViewHolder(View itemView, boolean isEdit, int itemCount) {
			super(itemView);
			isEditing = isEdit;
			this.itemCount = itemCount;
			statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
			title = (TextView) itemView.findViewById(R.id.item_job_name);
			salary = (TextView) itemView.findViewById(R.id.item_job_sal);
			tag1 = (TextView) itemView.findViewById(R.id.item_job_eva1);
			tag2 = (TextView) itemView.findViewById(R.id.item_job_eva2);
			tag3 = (TextView) itemView.findViewById(R.id.item_job_eva3);
			
			status = (TextView) itemView.findViewById(R.id.job_status);
			time = (TextView)itemView.findViewById(R.id.time);
			dividerLine = itemView.findViewById(R.id.dash_line);
		}
		public boolean isEditing = false;
		public int itemCount;
		
		public ImageView statusIcon;
		public TextView title;
		public TextView salary;
		public TextView tag1;
		public TextView tag2;
		public TextView tag3;
		public TextView status;
		public TextView time;
		public View dividerLine;
		
		@Override
		public void bind(NetPartTimeJob item, int position) {
			title.setText(item.getTitle());
			salary.setText(item.getSallary() + "");
			// The publish time is formatted with the pattern "yyyy-MM-dd HH:mm" through
			// AppUtils.formatTime.
			time.setText(AppUtils.formatTime(item.publishTime, "yyyy-MM-dd HH:mm"));
			
			// All three tags are hidden first, so a recycled row never keeps tags from an earlier
			// item.
			tag1.setVisibility(View.INVISIBLE);
			tag2.setVisibility(View.INVISIBLE);
			tag3.setVisibility(View.INVISIBLE);

			String workTypeStr = item.getWorkTypeStr();
			if(!TextUtils.isEmpty(workTypeStr)){
				// The string is split on commas and at most three parts are shown: "a,b,c,d" fills
				// tag1 to tag3 with a, b and c. An empty part, as in "a,,b", still shows a visible
				// empty tag.
				String[] types = workTypeStr.split("\\,");
				int count = types.length > 3 ? 3 : types.length;
				
				for (int i = 0; i < count; i++) {
					if (i == 0) {
						tag1.setVisibility(View.VISIBLE);
						tag1.setText(types[0]);
					} else if (i == 1) {
						tag2.setVisibility(View.VISIBLE);
						tag2.setText(types[1]);
					} else if (i == 2) {
						tag3.setVisibility(View.VISIBLE);
						tag3.setText(types[2]);
					}
				}
			}

			//显示流程图标
			if(position == 0){
				// Only the first row gets the start icon; every later row gets the process icon.
				statusIcon.setImageResource(R.drawable.flow_start);
			}else{
				statusIcon.setImageResource(R.drawable.flow_process);
			}
			
			// 复用的行可能曾被隐藏
			status.setVisibility(View.VISIBLE);
			// Codes 2, 5 and 6 each set their own string and color; any other code hides the
			// label.
			switch (item.getStatus()) {
			case 2:
				status.setText(R.string.wait_post);
				status.setTextColor(App.getInstance().getResources().getColor(R.color.color_light_yellow));
				break;
			case 5:
				status.setText(R.string.working);
				status.setTextColor(App.getInstance().getResources().getColor(R.color.color_light_green));
				break;
			case 6:
				status.setText(R.string.closed);
				status.setTextColor(App.getInstance().getResources().getColor(R.color.color_light_red));
				break;	
			default:
				status.setVisibility(View.GONE);
				break;
			}
			
			// In edit mode the divider keeps whatever visibility it had. Otherwise only the row at
			// the captured last index, itemCount - 1, hides it.
			if(!isEditing){
				if(position == itemCount -1){
					dividerLine.setVisibility(View.GONE);
				}else{
					dividerLine.setVisibility(View.VISIBLE);
				}
			}
		}
		
	
	}

}
