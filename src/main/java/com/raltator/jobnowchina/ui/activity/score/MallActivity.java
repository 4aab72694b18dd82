/*
 * Shows the static activity_mall layout under the mall title string; it loads nothing and wires
 * nothing beyond BaseActivity's own setup.
 */
package com.raltator.jobnowchina.ui.activity.score;

import android.os.Bundle;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

public class MallActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		this.setTitle(R.string.mall);
	}
}
