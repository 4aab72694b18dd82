/*
 * Hosts PayFragment under a red-styled title bar and implements PayListener, so payment fragments
 * can report their outcome, stack further fragments and set the title. setBackResult(true) returns
 * RESULT_OK and finishes. A failure only records RESULT_CANCELED and leaves the screen open.
 */
package com.raltator.jobnowchina.ui.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.PayParam;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.wallet.PayListener;
import com.raltator.jobnowchina.ui.fragment.PayFragment;
import com.raltator.jobnowchina.ui.widget.ActionTitleBar;

public class PayActivity extends BaseActivity implements PayListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		((ActionTitleBar) getView(R.id.bar)).useRedStyle();
		// commitAllowingStateLoss does not throw if the activity state was already saved.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new PayFragment()).commitAllowingStateLoss();
	}

	@Override
	public void setBackResult(boolean ok) {
		if (ok) {
			setResult(-1);
			finish();
		} else {
			setResult(0);
		}
	}

	@Override
	public void startFragment(Fragment fragment, PayParam payInfo) {
		// Passes payInfo under "PayParam" and adds the fragment on top of the current one. The
		// back-stack entry and tag are the class's simple name, so Back pops it.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		Bundle args = new Bundle();
		args.putSerializable("PayParam", payInfo);
		fragment.setArguments(args);
		transaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
		transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out);
		transaction.addToBackStack(fragment.getClass().getSimpleName());
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void setActivityTitle(String title) {
		// An empty or null title keeps the current one.
		if (!TextUtils.isEmpty(title)) {
			this.setTitle(title);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
