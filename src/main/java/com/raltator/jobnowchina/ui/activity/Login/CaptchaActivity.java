/*
 * Shared base for screens where the user types a check code that an earlier screen sent. onCreate
 * reads the AccountParam from the "account" extra to show where the code went, then starts the
 * resend countdown. Subclasses supply checkCaptcha and onResend, normally by calling
 * checkCodeThenOpen and resendCode with their own endpoint paths. Every countdown shares the
 * single mTimer, so each new one cancels the last, and onDestroy cancels it so no tick touches a
 * destroyed screen.
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.AccountParam;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

/**
 * Base of the check-code steps. The previous screen has sent a code to the AccountParam in the
 * "account" extra; this one counts down the "seconds" extra (60 when absent) before a resend, and
 * hands the typed code to checkCaptcha on submit.
 */
public class CaptchaActivity extends BaseActivity implements TextWatcher {

    /**
     * Fallback countdown used when the "seconds" extra is missing or a reply gives zero or a
     * negative count.
     */
    static final int DEFAULT_SECONDS = 60;

    EditText mCaptchaField;
    Button mResendButton;
    Button mSubmitButton;
    /**
     * At most one timer runs: startCountdown replaces it and onDestroy cancels it.
     */
    CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);

        mCaptchaField = (EditText) findViewById(R.id.captcha);
        mResendButton = (Button) findViewById(R.id.buttonCaptcha);
        mSubmitButton = (Button) findViewById(R.id.button);
        mCaptchaField.addTextChangedListener(this);
        // Called once by hand with null, which the method ignores, so the submit button starts
        // disabled for the empty field.
        afterTextChanged(null);

        AccountParam account = (AccountParam) getIntent().getSerializableExtra("account");
        if (account != null) {
            getTextView(R.id.tip).setText(getString(R.string.captcha_sent_to, account.getSrcValue()));
        }
        startCountdown(getIntent().getIntExtra("seconds", DEFAULT_SECONDS));
    }

    /** Called by the layout's submit button. */
    public void onSubmit(View v) {
        // Surrounding whitespace is dropped, so an entry of only spaces reaches checkCaptcha as an
        // empty string.
        checkCaptcha(mCaptchaField.getText().toString().trim());
    }

    /** Checks the typed code with the server; each step overrides it. */
    protected void checkCaptcha(String strCaptcha) {
    }

    /** Called by the layout's resend button; each step sends its own code again. */
    public void onResend(View v) {
    }

    /**
     * Checks the code for the AccountParam in the "account" extra at the given path; when the
     * server takes it, opens the next screen with the param, which now holds the code.
     */
    protected void checkCodeThenOpen(String path, String strCaptcha, final Class<?> next) {
        final AccountParam account = (AccountParam) getIntent().getSerializableExtra("account");
        // The code is stored in this param before the request, and the same object is what the
        // next screen receives.
        account.setCaptcha(strCaptcha);
        showLoading();
        // The server gets the param's value together with the code.
        createJSHttp().putToBody("mobileNoOrEmail", account.getValue())
                .putToBody("checkCode", strCaptcha)
                .post(path, Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                        hideLoading();
                        if (resp.success) {
                            // The param handed on now carries both the account and the code.
                            startActivity(new Intent(CaptchaActivity.this, next).putExtra("account", account));
                        } else {
                            toast(resp.msg);
                        }
                    }
                });
    }

    /** Sends the code again through the given path and restarts the countdown. */
    protected void resendCode(String path) {
        AccountParam account = (AccountParam) getIntent().getSerializableExtra("account");
        createJSHttp().putToBody("mobileNoOrEmail", account.getValue())
                .post(path, Resp.CaptchaResp.class, new JSHttp.PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                        if (resp.success) {
                            toast(R.string.captcha_send_sucess);
                            // Restarts the countdown with the server's seconds; zero or less
                            // becomes DEFAULT_SECONDS inside startCountdown. Unlike the check, the
                            // resend shows no loading indicator.
                            startCountdown(((Resp.CaptchaResp) resp).seconds);
                        } else {
                            toast(resp.msg);
                        }
                    }
                });
    }

    /** Disables resending for the given seconds, showing the time left on the button. */
    protected void startCountdown(int seconds) {
        // For example, a reply of 0 seconds becomes 60, so the resend button is never re-enabled
        // at once by a missing value.
        if (seconds <= 0) {
            seconds = DEFAULT_SECONDS;
        }
        // Cancelling the old timer stops its onFinish from re-enabling the button in the middle of
        // the new countdown.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mResendButton.setEnabled(false);
        // Ticks every 1000 ms. The label shows whole seconds left, truncated by integer division,
        // so 59999 ms left displays as 59.
        mTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mResendButton.setText(getString(R.string.captcha_wait, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                mResendButton.setEnabled(true);
                mResendButton.setText(R.string.captcha_resend);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than the argument, which is why the null call from onCreate
        // works.
        mSubmitButton.setEnabled(mCaptchaField.length() > 0);
    }
}
