/*
 * Second step of the password reset, built on CaptchaActivity by overriding checkCaptcha and
 * onResend. Both methods read the AccountParam from the "account" intent extra each time they run.
 * checkCaptcha puts the entered code on that param and asks the server to validate it; on success
 * it forwards the same param to RetrievePasswordInputActivity. onResend requests a new code and
 * restarts the countdown with the seconds the server returns. Neither method shows a loading view.
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.AccountParam;
import com.raltator.jobnowchina.model.Resp;

public class RetrievePasswordCaptchaActivity extends CaptchaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void checkCaptcha(String strCaptcha) {
		final AccountParam account = (AccountParam)
			getIntent().getSerializableExtra("account");
		// The code must be stored before forwarding, because the reset screen sends
		// account.getCaptcha() as checkCode.
		account.setCaptcha(strCaptcha);
		JSHttp jsHtp = new JSHttp();
		jsHtp.putToBody("mobileNoOrEmail", account.getValue());
		jsHtp.putToBody("checkCode", account.getCaptcha());
		jsHtp.post("/user/forgetPwd/validateCheckCode",
				   Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp re, JSHttp.ApiResponse resp) {
				if (resp.errorCode == 100005) {
					toast(resp.msg);
				} else if (resp.success) {
					Intent it = new Intent(RetrievePasswordCaptchaActivity.this,
										   RetrievePasswordInputActivity.class);
					// The forwarded param now carries both the account value and the validated
					// code.
					it.putExtra("account", account);
					startActivity(it);
				} else {
					toast(resp.msg);
				}
			}
		});
	}

	@Override
	public void onResend(View v) {
		final AccountParam account = (AccountParam)
			getIntent().getSerializableExtra("account");
		JSHttp jsHtp = new JSHttp();
		jsHtp.putToBody("mobileNoOrEmail", account.getValue());
		jsHtp.post("/user/forgetPwd/sendCheckCode",
				   Resp.CaptchaResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp re, JSHttp.ApiResponse resp) {
				if (resp.errorCode == 100005) {
					toast(resp.msg);
				} else if (resp.success) {
					toast(R.string.captcha_send_sucess);
					int seconds = ((Resp.CaptchaResp) resp).seconds;
					// Uses the seconds from this response, just as the first screen passed its own
					// response's seconds in the "seconds" extra.
					startCountdown(seconds);
				} else {
					toast(resp.msg);
				}
			}
		});
	}
}
