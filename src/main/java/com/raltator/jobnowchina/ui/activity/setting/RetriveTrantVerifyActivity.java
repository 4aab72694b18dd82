/*
 * Final step of resetting the transaction password: takes the new password twice, checks it, and
 * posts it together with the check code carried in the "account" extra. A successful reset opens
 * StateActivity with a success state; a failure toasts the server message. Both the hardware back
 * key and the title bar's left button go through back(), which asks for confirmation before
 * leaving.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.util.DisplayUtils;

public class RetriveTrantVerifyActivity extends BaseActivity {

	EditText newPwd;
	EditText newAginPwd;

	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrive_verify);
		
		setTitle(getString(R.string.title_input_passw));
		
		newPwd = (EditText) findViewById(R.id.new_password);
		newAginPwd = (EditText) findViewById(R.id.new_agin_password);

		submit = (Button) findViewById(R.id.modify_login_Submit);

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwd = newPwd.getText().toString().trim();
				String oldPwd = newAginPwd.getText().toString().trim();

				// Checks run in order and stop at the first hit: weakness of the first field, then
				// a second field shorter than 6, then a mismatch. So if the first field passes
				// checkPwdWeak, a 5-character second entry reports the length error even though it
				// also differs.
				if (checkPwdWeak(pwd)) {
					toast3(R.string.password_weak);
				} else if ("".equals(oldPwd) || oldPwd.length() < 6) {
					toast3(R.string.password_len_err);
				} else if (!pwd.equals(oldPwd)) {
					toast3(R.string.password_two_err);
				} else {
					submit(pwd);
				}

			}
		});

		getTitleBar().getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	protected void submit(String proPass) {
		showLoading();
		// A missing "account" extra leaves account null and the next line throws; getValue()
		// supplies the account and getCaptcha() the check code for the request.
		final AccountParam account = (AccountParam) getIntent()
				.getSerializableExtra("account");
		JSHttp http = new JSHttp();
		http.putToBody("mobileNoOrEmail", account.getValue());
		// The password is encrypted with the stored user account as the first argument, not the
		// account value taken from the extra.
		http.putToBody("password", DisplayUtils.encrypt(User.getUser().account, proPass));
		http.putToBody("checkCode", account.getCaptcha());
		http.post("/user/forgetPwd/transaction/resetPwd", SimpleResp.class,
				new PostResponseListener() {

					public void onPostResponse(JSHttp http,
							com.raltator.jobnowchina.http.JSHttp.ApiResponse response) {
						hideLoading();
						if(response.success){
							Intent intent = new Intent(RetriveTrantVerifyActivity.this, StateActivity.class);
							intent.putExtra("title", getString(R.string.find_transaction_password));
							// JSHttp clears the message on success: the success screen says it itself.
							intent.putExtra("state_des", TextUtils.isEmpty(response.msg)
									? getString(R.string.wallet_trans_pwd_reset) : response.msg);
							intent.putExtra("state", true);
							startActivity(intent);
						}else
							toast(response.msg);
					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	/**
	 * The left button only closes the dialog and keeps the user on this screen; the right one also
	 * finishes the activity.
	 */
	void back() {
		final CommonDialog dialog = new CommonDialog(this,
				R.style.CommonDialogStyle);
		dialog.show();
		dialog.setMessage(R.string.find_transaction_password_alert);
		dialog.setLeft_Ocl(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setRight_Ocl(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
	}

}
