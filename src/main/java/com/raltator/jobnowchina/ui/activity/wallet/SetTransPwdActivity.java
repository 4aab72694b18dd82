/*
 * Two-step form in one layout, where showStep toggles which half is visible. Next posts the
 * encrypted login password and moves to step 2 only when the server accepts it. Submit checks the
 * new password on the device, posts it encrypted and on success records locally that the user has
 * a trade password. Step 2 can only be reached through a successful step 1.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.DisplayUtils;

/**
 * Sets the transaction (trade) password, both the first time (wallet, job payment, points tasks,
 * password manager) and after the ID check of TrantPasswordActivity. Step 1 confirms the user
 * with the login password, step 2 takes the new trade password twice. No extras, no result: on
 * success the user is marked as having a trade password and the screen closes.
 */
public class SetTransPwdActivity extends BaseActivity implements View.OnClickListener {

	View stepOne, stepTwo;
	EditText loginPwd, newPwd, newAginPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_trans_pwd);
		setTitle(getString(R.string.set_trans_pwd_title));

		stepOne = findViewById(R.id.set_trans_step_one);
		stepTwo = findViewById(R.id.set_trans_step_two);
		loginPwd = (EditText) findViewById(R.id.login_password);
		newPwd = (EditText) findViewById(R.id.new_password);
		newAginPwd = (EditText) findViewById(R.id.new_agin_password);

		findViewById(R.id.set_trans_next).setOnClickListener(this);
		findViewById(R.id.set_trans_submit).setOnClickListener(this);
		showStep(1);
	}

	void showStep(int step) {
		stepOne.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
		stepTwo.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_trans_next:
			checkLoginPwd();
			break;
		case R.id.set_trans_submit:
			submit();
			break;
		}
	}

	/** Step 1: the login password proves the user before a trade password is (re)set. */
	void checkLoginPwd() {
		String pwd = loginPwd.getText().toString().trim();
		if (pwd.length() == 0) {
			// The field's hint doubles as the prompt shown for an empty entry.
			toast(loginPwd.getHint().toString());
			return;
		}
		showLoading();
		JSHttp http = new JSHttp(this);
		// Both passwords are encrypted with the current account through
		// DisplayUtils.encryptPassword, so neither request body carries plain text.
		http.putToBody("password", DisplayUtils.encryptPassword(User.getUser().account, pwd));
		http.post(Constant.URL_CHECK_LOGIN_PWD, Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				hideLoading();
				if (response.success) {
					showStep(2);
					newPwd.requestFocus();
				} else {
					toast(response.msg);
				}
			}
		});
	}

	/** Step 2: the same checks as the reset screen (strength, length, both entries equal). */
	void submit() {
		String pwd = newPwd.getText().toString().trim();
		String again = newAginPwd.getText().toString().trim();
		// The checks run in order and stop at the first failure: a short password reports only the
		// length error, even when the two entries also differ.
		if (pwd.length() < getResources().getInteger(R.integer.password_min_len)) {
			toast3(R.string.password_len_err);
		} else if (checkPwdWeak(pwd)) {
			toast3(R.string.password_weak);
		} else if (!pwd.equals(again)) {
			toast3(R.string.password_two_err);
		} else {
			showLoading();
			JSHttp http = new JSHttp(this);
			http.putToBody("transactionPassword", DisplayUtils.encryptPassword(User.getUser().account, pwd));
			http.post(Constant.URL_SET_TRANS_PWD, Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
				@Override
				public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
					hideLoading();
					if (response.success) {
						User user = User.getUser();
						// The flag is set on the stored user and saved, so the local copy matches
						// the server without another fetch.
						user.hasSetTransactionPwd = true;
						user.save();
						toast(R.string.set_trans_pwd_success);
						// RESULT_OK is set for a caller that started this screen for a result;
						// other callers just see it close.
						setResult(RESULT_OK);
						finish();
					} else {
						toast(response.msg);
					}
				}
			});
		}
	}
}
