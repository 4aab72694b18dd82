package com.raltator.jobnowchina.ui.activity.setting;

import android.os.Bundle;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity
{

	/**
	 * Static page; everything shown comes from the activity_about layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
