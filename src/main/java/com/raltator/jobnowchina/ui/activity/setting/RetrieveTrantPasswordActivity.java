/*
 * First step of resetting the transaction password. It pre-fills the account, validates the entry,
 * and asks the server to send a check code. On success it moves to
 * RetrieveTrantPasswordCaptchaActivity, carrying an AccountParam. Both the code request and the
 * carried AccountParam use the stored User account, not the text in the field.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.AccountParam;
import com.raltator.jobnowchina.model.Resp.SimpleResp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.AccountValidator;

public class RetrieveTrantPasswordActivity extends BaseActivity {

	EditText mInputEd;

	private Button mSubmit;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findtrant_step_one);
		mInputEd = (EditText) findViewById(R.id.findtrant_mobile);
		mSubmit = (Button) findViewById(R.id.findtrant_Submit);
		
		
		// The pre-fill runs 100 ms after onCreate on a Handler created on the main thread, so
		// setText happens on the UI thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				String account = User.getUser().account;
				// Drop the leading five-character prefix of "00" accounts that are not mobile numbers
				if( account.startsWith("00") && !AccountValidator.isMobile(account) && account.length() > 5 )
					account = account.substring(5, account.length() - 0);
				mInputEd.setText(account);
			}
		}, 100);
		
		setTitle(getString(R.string.find_transaction_password));
		mSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String sendTo = mInputEd.getText().toString().trim();
				AccountParam param;
					// AccountParam is handed the EditText as well as the trimmed text, and isOk()
					// must pass before getCode() runs.
					param = new AccountParam(sendTo, mInputEd);
				
				if (param.isOk())
					getCode();

			}
		});
	}
	

	void getCode() {
		showLoading();
		// Built from the stored account with an empty second argument and sent as the "account"
		// extra, so the next screen receives it as a Serializable.
		final AccountParam param = new AccountParam(User.getUser().account, "");
		
		JSHttp http = new JSHttp();
		http.putToBody("mobileNoOrEmail", User.getUser().account);
		http.post("/user/forgetPwd/transaction/sendCheckCode",
				SimpleResp.class, new PostResponseListener() {

					public void onPostResponse(JSHttp http,
							com.raltator.jobnowchina.http.JSHttp.ApiResponse response) {
						hideLoading();
						// Loading is hidden before the branch, so it clears on both success and
						// failure; a failure shows the server's msg.
						if (response.success) {
							Intent gotoCaptcha = new Intent(
									RetrieveTrantPasswordActivity.this,
									RetrieveTrantPasswordCaptchaActivity.class);
							gotoCaptcha.putExtra("account", param);
							RetrieveTrantPasswordActivity.this
									.startActivity(gotoCaptcha);
						} else
							toast(response.msg);
					}

				});
	}
}
