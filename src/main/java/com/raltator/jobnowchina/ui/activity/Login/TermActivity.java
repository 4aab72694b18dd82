/*
 * Shows the activity_term layout and adds nothing beyond what BaseActivity does.
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.os.Bundle;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

public class TermActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term);
	}
}
