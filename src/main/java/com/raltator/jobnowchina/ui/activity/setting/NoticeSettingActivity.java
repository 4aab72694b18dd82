/*
 * Shows two push-notification switches, one for system messages and one for group chat, and saves
 * each toggle to the server. On create it requests the user's preferences, and the reply handler
 * sets both switches from SysSetting.getSetting() rather than from the response object. Each
 * switch click posts one field, 1 for on and 0 for off, and the reply is ignored.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.SysSetting;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.Switcher;

/**
 * 消息推送设置
 */
public class NoticeSettingActivity extends BaseActivity {

	Switcher mSwMessage;
	Switcher mSwGroupChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_setting);
		mSwMessage = (Switcher) findViewById(R.id.sw_msg);
		mSwGroupChat = (Switcher) findViewById(R.id.sw_group_chat);
		new JSHttp(this).post("/user/getUserPreference",
				Resp.SysSettingsResp.class, new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http,
							JSHttp.ApiResponse response) {
						SysSetting sysSetting = SysSetting.getSetting();
						((Switcher) findViewById(R.id.sw_msg))
								.setOn(sysSetting.pushMsgOn);
						((Switcher) findViewById(R.id.sw_group_chat))
								.setOn(sysSetting.groupChatMsgOn);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends the Switcher's getOn state as 1 or 0 under a key chosen by the view id; for example,
	 * the group chat switch reading off sends pushGroupChatMsg 0.
	 */
	public void onSwitchClick(View v) {
		Switcher s = (Switcher) v;
		JSHttp jsHttp = new JSHttp(this);
		switch (v.getId()) {
		case R.id.sw_msg:
			jsHttp.putToBody("pushSystemMsg", s.getOn() ? 1 : 0);
			break;
		case R.id.sw_group_chat:
			jsHttp.putToBody("pushGroupChatMsg", s.getOn() ? 1 : 0);
			break;
		default:
			break;

		}
		jsHttp.post("/user/modifyUserPreference", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http,
							JSHttp.ApiResponse response) {
					}
				});
	}
}
