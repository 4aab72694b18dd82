/*
 * Confirms a recharge whose amount comes from the "amount" intent extra and is shown with the yuan
 * suffix, while the user enters the trade password. Submitting posts the amount and the password,
 * encrypted with the current user's account by DisplayUtils.encrypt, to the recharge endpoint.
 * Success opens RechargeSucessActivity with the response under "data"; failure toasts the server
 * message. The captcha button runs a local 60-second countdown that keeps it disabled.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.ListCellEditView;
import com.raltator.jobnowchina.util.DisplayUtils;

public class RecharePwdActivity extends BaseActivity {
	ListCellEditView mAmountView;
	ListCellEditView mPasswordView;
	EditText mCaptchaView;
	Button mCaptchaButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechare_pwd);
		mAmountView = (ListCellEditView) findViewById(R.id.amount);
		mAmountView.getTitleView().setText(R.string.recharge_number);
		mPasswordView = (ListCellEditView) findViewById(R.id.password);
		mPasswordView.getTitleView().setText(R.string.trade_pwd);
		mPasswordView.getTextView().setHint(R.string.trade_pwd_hint);
		mPasswordView.setPasswrodInputType();
		mCaptchaView = (EditText) findViewById(R.id.captcha);
		mCaptchaButton = (Button) findViewById(R.id.buttonCaptcha);
		String amount = getIntent().getStringExtra("amount");
		mAmountView.getTextView().setText(amount + getString(R.string.yuan));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSubmit:
			onSubmit();
			break;
		case R.id.buttonCaptcha:
			mCaptchaButton.setEnabled(false);
			// Runs 60000 ms with 1000 ms ticks; integer division truncates the remaining time,
			// e.g. 42 700 ms left shows 42, and onFinish re-enables the button.
			new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					mCaptchaButton.setText("重新获取" + (millisUntilFinished / 1000));
				}

				@Override
				public void onFinish() {
					mCaptchaButton.setEnabled(true);
				}
			}.start();
			break;
		default:
			break;
		}
	}

	protected void onSubmit() {
		showLoading();
		JSHttp http = new JSHttp(this);
		// The amount is sent exactly as received in the extra, not read back from the displayed
		// text, which carries the yuan suffix.
		http.putToBody("rechargeAmount", getIntent().getStringExtra("amount"));
		http.putToBody("transactionPassword",
				DisplayUtils.encrypt(User.getUser().account, mPasswordView.getTextView().getText().toString()));
		http.post("/wallet/recharge", Resp.RechargeResp.class, new PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, ApiResponse response) {
				hideLoading();
				if (response.success) {
					Intent i = new Intent(RecharePwdActivity.this, RechargeSucessActivity.class);
					i.putExtra("data", (Resp.RechargeResp) response);
					// This screen is not finished, so leaving the success screen returns here.
					startActivity(i);
				} else {
					toast(response.msg);
				}
			}
		});
	}
}
