/*
 * Starts registration. The user enters a phone number or email; sendCaptcha validates it through
 * AccountParam, tags it with the role from the "type" extra, and asks the server to send a code.
 * On success the nested Captcha screen opens with the param and the server's countdown. Captcha
 * then verifies the code against the server and moves on to PasswordActivity. The send button is
 * enabled only while the account field is not empty.
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.AccountParam;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.IconTextField;

/**
 * First registration step: sends a check code to the entered phone or email for the role in the
 * "type" extra (1 person, 2 company), then opens the code step, which hands PasswordActivity the
 * AccountParam under "account".
 */
public class RegisterActivity extends BaseActivity implements TextWatcher {

    IconTextField mAccountField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // A missing "type" counts as 1, so only 2 selects the company title.
        setTitle(getIntent().getIntExtra("type", 1) == 2 ? R.string.register_company : R.string.register_person);

        mAccountField = (IconTextField) findViewById(R.id.account);
        mAccountField.getEdit().addTextChangedListener(this);
        // The maximum length comes from the integer resource account_len.
        mAccountField.setMaxLength(getResources().getInteger(R.integer.account_len));
        // Run once with null so the button starts disabled for the empty field.
        afterTextChanged(null);
    }

    public void sendCaptcha(View v) {
        final AccountParam param = new AccountParam(mAccountField.getText());
        // Input AccountParam rejects never reaches the server; it stops here with a toast.
        if (!param.valid()) {
            toast("请输入正确的手机或者邮箱");
            return;
        }
        // The role travels inside the param through the code step to PasswordActivity.
        param.setRole(getIntent().getIntExtra("type", 1));

        closeKeyboard();
        showLoading();
        createJSHttp().putToBody("mobileNoOrEmail", param.getValue())
                .post(Constant.URL_REG_CODE, Resp.CaptchaResp.class, new JSHttp.PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                        hideLoading();
                        if (resp.success) {
                            Intent it = new Intent(RegisterActivity.this, Captcha.class);
                            it.putExtra("account", param);
                            // Captcha counts down from this value; zero or less becomes 60 in
                            // startCountdown.
                            it.putExtra("seconds", ((Resp.CaptchaResp) resp).seconds);
                            startActivity(it);
                        } else {
                            toast(resp.msg);
                        }
                    }
                });
    }

    /** Opens the terms of registration. */
    public void onTerm(View v) {
        startActivity(new Intent(this, TermActivity.class));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        findViewById(R.id.button).setEnabled(mAccountField.getEdit().length() > 0);
    }

    /**
     * The registration code step: checks the code, then opens PasswordActivity with the
     * AccountParam, which now holds the code.
     */
    public static class Captcha extends CaptchaActivity {

        @Override
        protected void checkCaptcha(String strCaptcha) {
            // Verifies against the check-code endpoint and, on success, opens PasswordActivity
            // with the param.
            checkCodeThenOpen(Constant.URL_VALIDATE_CHECKCODE, strCaptcha, PasswordActivity.class);
        }

        @Override
        public void onResend(View v) {
            // Uses the same endpoint as the first send in sendCaptcha, but stays on this screen
            // and only restarts the countdown.
            resendCode(Constant.URL_REG_CODE);
        }
    }
}
