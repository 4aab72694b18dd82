/*
 * Shows a status message and title passed in as extras. The submit button, the title bar's back
 * button and the hardware back key all return the user to ModifyPwdActivity instead of the
 * previous screen.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

public class StateActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_state);

		String title = "";
		String state_des = "";
		boolean state = false;

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Each extra is optional, and a missing one keeps its default of an empty string or false.
		if (extras != null) {
			if (extras.containsKey("title")) {
				title = extras.getString("title");
			}
			if (extras.containsKey("state_des")) {
				state_des = extras.getString("state_des");
			}
			if (extras.containsKey("state")) {
				state = extras.getBoolean("state");
			}

		}

		TextView stateTxt = (TextView) findViewById(R.id.state_txt);

		stateTxt.setText(state_des);
		setTitle(title);

		findViewById(R.id.state_Submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						back();
					}
				});

		getTitleBar().getLeftButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						back();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key (returning true) sends it through back() as well, rather than the
		// default back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void back() {
		Intent intent = new Intent();
		intent.setClass(this, ModifyPwdActivity.class);
		// With CLEAR_TOP, an existing ModifyPwdActivity in the task has the activities above it
		// finished and comes to the front; otherwise a new one starts. finish() then closes this
		// screen as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
