/*
 * Last step of the password reset, built on PasswordActivity's password field and submit button.
 * onSubmit runs the typed password through DisplayUtils.encryptPassword together with the account
 * value. It then posts the account, the code from the previous screen and that result to the reset
 * endpoint. The eye button on the field switches between visible and masked input.
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.AccountParam;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.ui.activity.HomeActivity;

public class RetrievePasswordInputActivity extends PasswordActivity {

	/**
	 * Flipped before each update, so with the false start the first tap shows the password.
	 */
	boolean mIsPasswordVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSubmitButton.setText(R.string.confirm);

		mPasswordField.getRightButton()
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsPasswordVisible = !mIsPasswordVisible;
				if (mIsPasswordVisible) {
					mPasswordField.getRightButton().setImageResource(
						R.drawable.icon_eye);
					// The variation is combined with TYPE_CLASS_TEXT because a variation alone is
					// not a complete input type.
					mPasswordField.getEdit().setInputType(
						InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mPasswordField.getRightButton().setImageResource(
						R.drawable.icon_eye_disable);
					mPasswordField.getEdit().setInputType(
						InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	@Override
	public void onSubmit(View v) {
		final AccountParam account = (AccountParam)
			getIntent().getSerializableExtra("account");
		String strPassword = mPasswordField.getText();
		String strEncryPassword = DisplayUtils.encryptPassword(account.getValue(),
								  strPassword);
		// Only the encryptPassword result is kept on the param and sent; the typed text is not put
		// in the body.
		account.setPassword(strEncryPassword);

		closeKeyboard();
		showLoading();

		JSHttp jsHtp = new JSHttp();
		jsHtp.putToBody("mobileNoOrEmail", account.getValue());
		// The code validated on the previous screen is sent again with the new password.
		jsHtp.putToBody("checkCode", account.getCaptcha());
		jsHtp.putToBody("password", account.getPassword());
		jsHtp.post("/user/forgetPwd/resetPwd",
				   Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp re, JSHttp.ApiResponse resp) {
				// Hidden before branching so the loading view clears whether or not the reset
				// succeeded.
				hideLoading();
				if (resp.success) {
					toast(R.string.password_reset_success);
					// Asks ActivityStack to finish every activity other than LoginActivity and
					// HomeActivity.
					ActivityStack.getInstance()
					.finishActivitiesExcept(LoginActivity.class, HomeActivity.class);
				} else {
					toast(resp.msg);
				}
			}
		});
	}
}
