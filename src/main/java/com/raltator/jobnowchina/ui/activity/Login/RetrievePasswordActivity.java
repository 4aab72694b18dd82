/*
 * Collects a phone number or email and asks the server to send a password-reset code to it. The
 * activity is its own TextWatcher, so afterTextChanged keeps the button enabled only while the
 * field has text. sendCaptcha, which takes a View as a click handler does, checks the input with
 * AccountParam.valid before posting. On success it opens RetrievePasswordCaptchaActivity and
 * passes the AccountParam under "account" and the server's countdown length under "seconds".
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.AccountParam;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.IconTextField;

public class RetrievePasswordActivity extends BaseActivity implements TextWatcher {
	IconTextField mAccountField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_retrieve_password);

		mAccountField = (IconTextField) findViewById(R.id.account);
		mAccountField.getEdit().addTextChangedListener(this);
		// Caps how many characters can be typed, using the account_len integer resource.
		mAccountField.setMaxLength(
			getResources().getInteger(R.integer.account_len));
		// Passing null works because afterTextChanged ignores its argument and reads the field
		// itself; this sets the button's starting state before any typing.
		afterTextChanged(null);
	}

	public void sendCaptcha(View v) {
		String strAccount = mAccountField.getText();
		final AccountParam param = new AccountParam(strAccount);
		// The button only ensures the field isn't empty, so the format is checked here; on failure
		// nothing is sent.
		if (!param.valid()) {
			toast("请输入正确的手机或者邮箱");
			return;
		}

		closeKeyboard();
		showLoading();

		JSHttp jsHtp = new JSHttp();
		jsHtp.putToBody("mobileNoOrEmail", param.getValue());
		jsHtp.post("/user/forgetPwd/sendCheckCode",
				   Resp.CaptchaResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp re, JSHttp.ApiResponse resp) {
				// Hidden before branching so the loading view clears on every outcome.
				hideLoading();
				if (resp.errorCode == 100005) {
					toast(resp.msg);
				} else if (resp.success) {
					Intent it = new Intent(RetrievePasswordActivity.this,
										   RetrievePasswordCaptchaActivity.class);
					// The next screen reads this back with getSerializableExtra and casts it to
					// AccountParam.
					it.putExtra("account", param);
					// The cast relies on post having been given Resp.CaptchaResp.class for this
					// request.
					it.putExtra("seconds", ((Resp.CaptchaResp) resp).seconds);
					startActivity(it);
				} else {
					toast(resp.msg);
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		Button btn = (Button) findViewById(R.id.button);
		// Any text enables the button, even a single character.
		btn.setEnabled(mAccountField.getEdit().length() > 0);
	}
}
