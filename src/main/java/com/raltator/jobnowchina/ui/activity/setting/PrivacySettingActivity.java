/*
 * Shows three visibility switches (company, friends, strangers) for either the resume or the job
 * experience, and saves each toggle to the server. onCreate picks the layout from the "type" extra
 * and requests the user's preferences. When the reply arrives, it sets the switches from
 * SysSetting.getSetting() rather than from the response object. onSwitchClick reads the same type
 * field to choose which of six body keys to send, so type must be set in onCreate before any
 * switch is clicked.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.Resp.SimpleResp;
import com.raltator.jobnowchina.model.Resp.SysSettingsResp;
import com.raltator.jobnowchina.model.SysSetting;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.Switcher;

public class PrivacySettingActivity extends BaseActivity {
	
	public static final int TYPE_RESUME = 1;
	
	public static final int TYPE_JOB_EXP = 2;

	/**
	 * Set once in onCreate; a value other than the two constants leaves the screen without a
	 * layout and makes onSwitchClick post without any preference key.
	 */
	int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra defaults to TYPE_RESUME, which is how PrivacyActivity's resume row
		// reaches the first branch.
		type = getIntent().getIntExtra("type", TYPE_RESUME);
			
		if(type == TYPE_RESUME ){
			setContentView(R.layout.activity_privacy_setting);
			new JSHttp(this).post("/user/getUserPreference", SysSettingsResp.class, new PostResponseListener(){

				public void onPostResponse(JSHttp http,
						com.raltator.jobnowchina.http.JSHttp.ApiResponse response) {
					SysSetting setting = SysSetting.getSetting();
					((Switcher)findViewById(R.id.sw_company)).setOn(setting.resumeAllowsCompnay);
					((Switcher)findViewById(R.id.sw_friends)).setOn(setting.resumeAllowsFriends);
					((Switcher)findViewById(R.id.sw_strangers)).setOn(setting.resumeAllowsStrangers);
				}

				
				
			});
		}else if(type == TYPE_JOB_EXP){
			setContentView(R.layout.activity_privacy_jobexp_setting);
			setTitle(R.string.privacy_job_exp_title);
			new JSHttp(this).post("/user/getUserPreference", SysSettingsResp.class, new PostResponseListener(){

				public void onPostResponse(JSHttp http,
						com.raltator.jobnowchina.http.JSHttp.ApiResponse response) {
					SysSetting setting = SysSetting.getSetting();
					((Switcher)findViewById(R.id.sw_company)).setOn(setting.jobAllowsCompnay);
					((Switcher)findViewById(R.id.sw_friends)).setOn(setting.jobAllowsFriends);
					((Switcher)findViewById(R.id.sw_strangers)).setOn(setting.jobAllowsStrangers);
				}

				
				
			});
			
		}
	}

	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends only the clicked switch's field, as 1 when getOn() is true and 0 otherwise; for
	 * example, turning the strangers switch on in job mode posts accessJobAnonymous=1.
	 */
	public void onSwitchClick(View v){
		Switcher sw = (Switcher)v;
		JSHttp http = new JSHttp(PrivacySettingActivity.this);
		if(type == TYPE_RESUME){
			switch (v.getId()) {
				case R.id.sw_company:
					http.putToBody("accessResumeEnterprise", sw.getOn() ? 1 : 0);
				break;
				case R.id.sw_friends:
					http.putToBody("accessResumeFriend", sw.getOn() ? 1 : 0);
				break;
				case R.id.sw_strangers:
					http.putToBody("accessResumeAnonymous", sw.getOn() ? 1 : 0);
				break;
			}
		}else if(type == TYPE_JOB_EXP){
			switch (v.getId()) {
				case R.id.sw_company:
					http.putToBody("accessJobEnterprise", sw.getOn() ? 1 : 0);
				break;
				case R.id.sw_friends:
					http.putToBody("accessJobFriend", sw.getOn() ? 1 : 0);
				break;
				case R.id.sw_strangers:
					http.putToBody("accessJobAnonymous", sw.getOn() ? 1 : 0);
				break;
			}
		}
		
		
		// The listener does nothing with the reply, so the switch keeps whatever state it now
		// shows, whether or not the save succeeded.
		http.post("/user/modifyUserPreference", SimpleResp.class, new PostResponseListener(){

			public void onPostResponse(JSHttp http,
					com.raltator.jobnowchina.http.JSHttp.ApiResponse response) {
							
			}
			
		});
	}
}
