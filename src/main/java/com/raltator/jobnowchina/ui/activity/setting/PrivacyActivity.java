/*
 * Entry screen for privacy settings that opens PrivacySettingActivity for either resume or
 * job-experience visibility, depending on which row was clicked.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

public class PrivacyActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
	}
	
	
	/**
	 * The resume case sends no "type" extra, so PrivacySettingActivity falls back to its
	 * TYPE_RESUME default; only the job case passes TYPE_JOB_EXP explicitly.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.resume:
			startActivity(new Intent(this, PrivacySettingActivity.class));
			
			break;
			
		case R.id.job:
			Intent intent = new Intent(this, PrivacySettingActivity.class);
			intent.putExtra("type", PrivacySettingActivity.TYPE_JOB_EXP);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
