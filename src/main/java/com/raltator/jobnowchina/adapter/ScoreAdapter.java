/*
 * Lists score tasks as ScoreInfo items, each showing a title, its points, and either a status
 * label or an action button. A status equal to one of two fixed labels is shown as coloured text;
 * any other status becomes the button caption. Pressing the button routes the item's action code
 * through openPage. openPage picks a target screen from the action code and from whether the
 * current user is a person or an enterprise, and starts it only when a target was found.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.PayParam;
import com.raltator.jobnowchina.model.ScoreInfo;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.Login.RegisterActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthOptUploadActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthPersonActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthStatusActivity;
import com.raltator.jobnowchina.ui.activity.resume.CompanyCompleteInfoActivity;
import com.raltator.jobnowchina.ui.activity.resume.EducationActivity;
import com.raltator.jobnowchina.ui.activity.resume.PersonalCompleteInfoActivity;
import com.raltator.jobnowchina.ui.activity.wallet.NewCardActivity;
import com.raltator.jobnowchina.ui.activity.wallet.SetTransPwdActivity;

public class ScoreAdapter<T> extends BaseListAdapter<T>
{
	private OnActionListener listener;
	public ScoreAdapter(Context context)
	{
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ScoreViewHolder holder;
		if (convertView == null)
		{
			holder = new ScoreViewHolder();
			convertView = mInflater.inflate(R.layout.view_score_list_item, null);
			holder.actionButton = (Button) convertView.findViewById(R.id.action);
			holder.scoreText = (TextView) convertView.findViewById(R.id.score);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.statusText = (TextView) convertView.findViewById(R.id.status);
		
			convertView.setTag(holder);
		} else
		{
			holder = (ScoreViewHolder) convertView.getTag();
		}

		ScoreInfo item = (ScoreInfo) getItem(position);
		holder.titleText.setText(item.title);
		// Points are shown with a leading plus sign and a fixed suffix, e.g. a score of 10 gives
		// "+10" followed by the suffix.
		holder.scoreText.setText("+" + item.score +"积分");
		// Calls equals on item.status, so a null status throws here.
		if(item.status.equals("已完成"))
		{
			holder.statusText.setVisibility(View.VISIBLE);
			holder.actionButton.setVisibility(View.GONE);
			holder.statusText.setText(item.status);
			holder.statusText.setTextColor(mContext.get().getResources().getColor(R.color.common_red));
		}else if(item.status.equals("未完成"))
		{
			// The second fixed label is handled like the first and differs only in its grey text
			// colour.
			holder.statusText.setVisibility(View.VISIBLE);
			holder.actionButton.setVisibility(View.GONE);
			holder.statusText.setText(item.status);
			holder.statusText.setTextColor(mContext.get().getResources().getColor(R.color.text_lgtgray));
		}
		else{
			// Each bind attaches a new listener, replacing the one left from the recycled row's
			// previous item.
			holder.statusText.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setText(item.status);
			View.OnClickListener actionClickListener = new ScoreActionClickListener(this,item);
			holder.actionButton.setOnClickListener(actionClickListener);
		}
		return convertView;
	}
	
	void openPage(String action)
	{
		// The current user is read on each click, so routing follows the latest account type and
		// auth state.
		User u = User.getUser();
		boolean isPerson = u.isPerson();
		Class<?> class2Open = null;
		User.AuthStatus status = u.getAuthStatus();
		Intent it = new Intent();
		// Action codes carry a person or enterprise prefix; a code meant for the other user type
		// matches nothing and opens no page.
		if (isPerson) {
			// 个人用户
			if ("TO_PERSON_REGISTER_PAGE".equals(action)) {
				class2Open = RegisterActivity.class; // 注册
			} else if ("TO_PERSON_PERSONALINFO_PAGE".equals(action)) {
				class2Open = PersonalCompleteInfoActivity.class; // 完善个人信息
			} else if ("TO_PERSON_FINISH_RESUME_PAGE".equals(action)) {
				class2Open = EducationActivity.class; // 完善求职信息
			} else if ("TO_PERSON_AUTHENTICATE_PAGE".equals(action)) {
				// 认证
				if (status == User.AuthStatus.NONE) {
					// Users who have not started authentication go to the person auth screen; any
					// status other than PASSED goes to the status screen; users who have passed
					// get no page.
					class2Open = AuthPersonActivity.class;
				} else if (status != User.AuthStatus.PASSED) {
					class2Open = AuthStatusActivity.class;
				}
			} else if ("TO_PERSON_SETPASSWORD_PAGE".equals(action)) {
				class2Open = SetTransPwdActivity.class; // 交易密码
			} else if ("TO_PERSON_ADD_BANKCARD_PAGE".equals(action)) {
				// 绑定银行卡
				PayParam payParam = new PayParam();
				// Bank-card actions pass a PayParam with pay type NEWCARD under the "PayParam"
				// extra.
				payParam.setPayType("NEWCARD");
				it.putExtra("PayParam", payParam);
				class2Open = NewCardActivity.class;
			}
		} else {
			// 企业用户
			if ("TO_ENTERPRISE_REGISTER_PAGE".equals(action)) {
				class2Open = RegisterActivity.class; // 注册
			} else if ("TO_ENTERPRISE_ENTERPRISEINFO_PAGE".equals(action)) {
				class2Open = CompanyCompleteInfoActivity.class; // 完善企业资料
			} else if ("TO_ENTERPRISE_AUTHENTICATE_PAGE".equals(action)) {
				// 认证
				if (status == User.AuthStatus.NONE) {
					// Enterprises that have not started authentication go to the upload screen
					// instead.
					class2Open = AuthOptUploadActivity.class;
				} else if (status != User.AuthStatus.PASSED) {
					class2Open = AuthStatusActivity.class;
				}
			} else if ("TO_ENTERPRISE_SETPASSWORD_PAGE".equals(action)) {
				class2Open = SetTransPwdActivity.class;
			} else if ("TO_ENTERPRISE_ADD_BANKCARD_PAGE".equals(action)) {
				// 绑定银行卡
				PayParam payParam = new PayParam();
				payParam.setPayType("NEWCARD");
				it.putExtra("PayParam", payParam);
				class2Open = NewCardActivity.class;
			}
		}

		// Unknown action codes, and authentication for users who have already passed, leave the
		// class null so no activity is started.
		if (class2Open != null) {

			it.setClass(mContext.get(), class2Open);
			mContext.get().startActivity(it);
		}
	}
	
	public static class ScoreViewHolder
	{
		TextView scoreText;
		TextView titleText;
		TextView statusText;
		Button actionButton;
	}

	public void setOnActionListener(OnActionListener listener)
	{
		this.listener = listener;
	}

	public interface OnActionListener
	{
		void onAction(int position);
	}
	
}
