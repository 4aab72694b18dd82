/*
 * Shows authentication state: either a timeline of review log entries, or a result card once the
 * review has passed. The optional "sign" extra picks the flow. With no sign (-1), the log loads at
 * once and Back or the title's confirm button returns RESULT_OK. With a sign, verify() first
 * fetches the current authentication and falls back to the log only when it isn't PASSED. Loading
 * starts when the window is attached, and a global layout listener keeps every direct Button
 * child's height in proportion to the container width.
 */
package com.raltator.jobnowchina.ui.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.AuthStatusModel;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;

import java.util.List;

public class AuthStatusActivity extends BaseActivity {
	/**
	 * Log entries from the server, filled by loadData() and shown in order by fillData().
	 */
	List<AuthStatusModel> models = null;
	private LinearLayout ll_container, ll_child;
	private Button submitBtn;
	/**
	 * -1 when the extra is missing; it selects both the loading path and the Back handling.
	 */
	private int sign = -1;

	/**
	 * Set by verify() from whichever get endpoint matches the user type; fillSuc() does nothing
	 * while it is null.
	 */
	AuthStatusModel auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_status);
		
		Bundle mBundle = getIntent().getExtras();
		if(mBundle != null){
			sign = mBundle.containsKey("sign") ? mBundle.getInt("sign") : -1;
		}
		
		initView();
		setTitle("认证状态");
		// In this flow the left button is hidden, and the right text button sets RESULT_OK and
		// closes the screen.
		if (sign == -1) {
			getTitleBar().getLeftButton().setVisibility(View.GONE);
			getTitleBar().getRightTextButton().setVisibility(View.VISIBLE);
			getTitleBar().getRightTextButton().setText("确定");
			getTitleBar().getRightTextButton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					back();
					finish();
				}
			});
		}
		
		final ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
		final LinearLayout containerLayout = (LinearLayout) sv.getChildAt(0);

		containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int innerW = containerLayout.getMeasuredWidth();
				// Multiplication comes before the single integer division, so rounding happens
				// only once: for innerW 1080, 1080*466*4 = 2013120, and 2013120/9408 = 213.
				int height = innerW * 466 * 4 / (448 * 21);

				LinearLayout.LayoutParams lp = null;
				int lenght = containerLayout.getChildCount();
				for (int i = 0; i < lenght; i++) {
					View v = containerLayout.getChildAt(i);
					// Only a changed height is set: setting the params lays out again, which calls
					// this listener again.
					if (v instanceof Button && v.getLayoutParams().height != height) {
						lp = (LinearLayout.LayoutParams) v.getLayoutParams();
						lp.height = height;
						v.setLayoutParams(lp);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Loading starts here rather than in onCreate. The verify path ends either in fillSuc() or
		// in loadData().
		if (sign == -1) {
			loadData();
		} else {
			verify();
		}
	}

	private void initView() {
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		ll_child = (LinearLayout) findViewById(R.id.ll_child);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This screen closes and the form opens again as a plain start, not for a result.
				finish();
				Intent intent = new Intent(AuthStatusActivity.this, AuthPersonActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Each entry inflates one row, and the rows are stacked in ll_child. The first row hides its
	 * top connector. The last row hides its bottom connector but keeps its space, and when its
	 * status is FAILD it shows the resubmit button and a fail icon. An empty or null list adds
	 * nothing.
	 */
	void fillData() {
		if (models == null || models.size() == 0) {
			return;
		}
		int size = models.size();

		for (int i = 0; i < size; i++) {
			View child = LayoutInflater.from(this).inflate(R.layout.adapter_auth_status, null);
			TextView txt_name = (TextView) child.findViewById(R.id.txt_auth_status_name);
			TextView txt_time = (TextView) child.findViewById(R.id.txt_auth_status_datetime);
			TextView txt_reason = (TextView) child.findViewById(R.id.txt_auth_status_reason);
			ImageView img_status = (ImageView) child.findViewById(R.id.img_auth_status);
			View topLineView = child.findViewById(R.id.view_line_top);
			View bottomLineView = child.findViewById(R.id.view_line_bt);

			AuthStatusModel m = models.get(i);
			if (i == 0) {
				topLineView.setVisibility(View.GONE);
			}

			if (i == size - 1) {
				bottomLineView.setVisibility(View.INVISIBLE);
				
				if (m.getStatus().equals("FAILD")) {
					submitBtn.setVisibility(View.VISIBLE);
					img_status.setBackgroundResource(R.drawable.icon_point_fail);
				}
			}

			txt_name.setText(getStatus(m.getStatus()));
			// A zero datetime leaves the time text as it is in the layout.
			if (m.getDatetime() != 0) {
				String time = AppUtils.formatTime(m.getDatetime(), "yyyy-MM-dd HH:mm");
				txt_time.setText(time);
			} 
			
			if (TextUtils.isEmpty(m.getReason())) {
				txt_reason.setVisibility(View.GONE);
			} else {
				txt_reason.setText(m.getReason()); 
			}
			
			// measure(0,0) uses unspecified specs, so the row gets its natural height, which is
			// then fixed in the layout params.
			child.measure(0, 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, child.getMeasuredHeight());
			if (i != 0) {
				// From the second row on, rows overlap by 2dp so the connector lines meet.
				lp.topMargin = DisplayUtils.dpToPx(-2.0F); 
			}
			
			ll_child.addView(child, lp);
		}
	}
	
	/**
	 * Replaces the container with a result card. Person users, and company users whose authType is
	 * 1, see a masked name. Other company users see two extra rows for corporation and ID number,
	 * the name row shows the name unmasked, and the labels change to company name and enterprise
	 * number.
	 */
	final void fillSuc() {
		ll_container.removeAllViews();
		if (auth != null) {
			View child = LayoutInflater.from(this).inflate(R.layout.view_auth_suc, null);
			TextView tvNameTip = (TextView) child.findViewById(R.id.tv_name);
			TextView tvName = (TextView) child.findViewById(R.id.tv_name_txt);
			TextView tvNoTip = (TextView) child.findViewById(R.id.tv_no);
			TextView tvNo = (TextView) child.findViewById(R.id.tv_no_txt);
			
			User user = User.getUser();
			String nameTip = "真实姓名";
			String noTip = "身份证号";
			if (user.isPerson() || (user.isCompnay() && auth.getAuthType() == 1)) {
				nameTip = "真实姓名";
				noTip = "身份证号";
				String name = auth.getName();
				// Masking keeps all but the first character: a three-character name comes out as
				// "*" plus its last two characters, and an empty or null name shows "*".
				tvName.setText(TextUtils.isEmpty(name) ? "*" : "*"+name.substring(1, name.length()));
			} else {
				RelativeLayout rlNameTip = (RelativeLayout) child.findViewById(R.id.rl_identi_name);
				RelativeLayout rlNoTip = (RelativeLayout) child.findViewById(R.id.rl_identi_no);
				rlNameTip.setVisibility(View.VISIBLE);
				rlNoTip.setVisibility(View.VISIBLE);
				
				tvName = (TextView) child.findViewById(R.id.tv_identi_name_txt);
				tvName.setText(auth.getEnterpriseCorporationStr());
				
				tvName = (TextView) child.findViewById(R.id.tv_identi_no_txt);
				tvName.setText(auth.getEnterpriseIDNumberStr());
				
				nameTip = "公司名称";
				noTip = "企业号";
				tvName = (TextView) child.findViewById(R.id.tv_name_txt);
				tvName.setText(auth.getName());
			}
			
			tvNameTip.setText(nameTip);
			String IDNo = auth.getCode();
			// The code is formatted by DisplayUtils.formatIdNumber for every user type before it
			// is shown.
			IDNo = DisplayUtils.formatIdNumber(IDNo);
			Logger.debug("", "DentiNo = " + IDNo);
			tvNoTip.setText(noTip);
			tvNo.setText(IDNo);
			ll_container.addView(child);
		}
	}

	/**
	 * Maps server status codes to display labels; an unknown code gives an empty string.
	 */
	private String getStatus(String status) {
		String statusStr = "";
		if (status.equals("CREATED")) {// 待审核
			statusStr = "提交审核";
		} else if (status.equals("SUCCESS")) {
			statusStr = "认证通过";
		} else if (status.equals("FAILD")) {
			statusStr = "审核失败";
		} else if (status.equals("PENDING")) {
			statusStr = "审核中";
		}
		return statusStr;
	}

	/**
	 * The endpoint follows the user type. This method never shows loading itself; hideLoading in
	 * its callback closes the loading that verify() opened.
	 */
	final void loadData() {
		JSHttp http = new JSHttp();
		
		String url = "/enterprise/authentication/log";
		if (User.getUser().isPerson()) {
			url = "/person/authentication/log";
		}
		
		http.post(url, Resp.AuthStatusResp.class, new JSHttp.PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
				hideLoading();
				if (resp.success) {
					Resp.AuthStatusResp arr = (Resp.AuthStatusResp) resp;
					models = arr.model;
					fillData();

				} else {
					toast(resp.msg);
				}
			}
		});
	}
	
	/**
	 * Loading stays shown when the status isn't PASSED, because loadData()'s callback is what
	 * hides it. The two branches differ only in endpoint and response class.
	 */
	private void verify() {
		showLoading();
		JSHttp http = new JSHttp();
		if (User.getUser().isPerson()) {
			String url = "/person/authentication/get";
			http.post(url, Resp.AuthPersonResp.class, new JSHttp.PostResponseListener() {
				
				@Override
				public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
					if (resp.success) {
						Resp.AuthPersonResp apr = (Resp.AuthPersonResp) resp;
						auth = apr.model;
						
						if (auth.getAuthStatus() == User.AuthStatus.PASSED) {
							hideLoading();
							fillSuc();
						} else {
							loadData();
						}
					} else {
						hideLoading();
						toast(resp.msg);
					}
				}
			});
		} else {
			String url = "/enterprise/authentication/get";
			http.post(url, Resp.AuthEPResp.class, new JSHttp.PostResponseListener() {
				
				@Override
				public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
					if (resp.success) {
						Resp.AuthEPResp apr = (Resp.AuthEPResp) resp;
						auth = apr.model;
						
						if (auth.getAuthStatus() == User.AuthStatus.PASSED) {
							hideLoading();
							fillSuc();
						} else {
							loadData();
						}
					} else {
						hideLoading();
						toast(resp.msg);
					}
				}
			});
		}
	}

	public void finish() {
		super.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only when there is no sign, giving the same RESULT_OK and finish as
		// the title button; otherwise normal Back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && sign == -1) {
			back();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	final void back() {
		setResult(RESULT_OK);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child activity started for a result that returns RESULT_OK closes this screen as
		// well.
		if (resultCode == RESULT_OK) {
			finish(); 
		}
	}
}
