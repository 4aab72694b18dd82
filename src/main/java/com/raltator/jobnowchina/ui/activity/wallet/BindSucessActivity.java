/*
 * Shows the bind-success screen; on creation it sets the current user's hasBindedCard flag and
 * calls save, and any click handled here just goes back.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

public class BindSucessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_sucess);
		User user = User.getUser();
		user.hasBindedCard = true;
		user.save();
	}

	public void onClick(View v) {
		onBackPressed();
	}

}
