package com.raltator.jobnowchina.ui.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.DisplayUtils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity
{

	/**
	 * Static page from the activity_about layout, with the version the package carries.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.version)).setText("v" + DisplayUtils.getVersionName(this));
	}
}
