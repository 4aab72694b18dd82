/*
 * Hosts the card-binding flow as a stack of fragments in one container, starting with
 * BindBasicFragment. Through the PayListener callbacks, fragments push the next step, set the
 * screen title and report the outcome. Each pushed step gets the shared PayParam as its "PayParam"
 * argument. A successful outcome sets RESULT_OK and closes the activity.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.PayParam;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.fragment.BindBasicFragment;

public class NewCardActivity extends BaseActivity implements PayListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
				BindBasicFragment.newInstance()).commit();
	}

	@Override
	public void setBackResult(boolean success) {
		// A failed outcome sets RESULT_CANCELED but leaves the activity open.
		setResult(success ? RESULT_OK : RESULT_CANCELED);
		if (success) {
			finish();
		}
	}

	@Override
	public void startFragment(Fragment frag, PayParam param) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("PayParam", param);
		frag.setArguments(bundle);
		// The step is added on top of the previous fragment rather than replacing it, so earlier
		// steps stay in the container and the back stack entry, named after the fragment class,
		// pops back to them.
		ft.add(R.id.fragment_container, frag);
		// 动画
		ft.setCustomAnimations(R.anim.slide_in_left,
				R.anim.fade_out);
		// 加到管理器中
		ft.addToBackStack(frag.getClass().getSimpleName());
		// 提交事务
		ft.commit();
	}

	// 设置标题
	@Override
	public void setActivityTitle(String title) {
		// A null or empty title is ignored, so the current title stays.
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
