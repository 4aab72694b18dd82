/*
 * Reuses CaptchaActivity's code screen for transaction-password recovery and supplies only the
 * endpoints: checkCaptcha passes the validation endpoint, the typed code and
 * RetriveTrantVerifyActivity to checkCodeThenOpen, and onResend gives resendCode the send
 * endpoint.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.view.View;

import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.ui.activity.Login.CaptchaActivity;

/**
 * Second step of recovering the transaction password: checks the code sent to the account in the
 * "account" extra, then opens the new-password screen with it.
 */
public class RetrieveTrantPasswordCaptchaActivity extends CaptchaActivity {

    @Override
    protected void checkCaptcha(String strCaptcha) {
        checkCodeThenOpen(Constant.URL_FINDTRANTPWD_VALIDATECHECKCODE, strCaptcha, RetriveTrantVerifyActivity.class);
    }

    @Override
    public void onResend(View v) {
        resendCode(Constant.URL_FINDTRANTPWD_SENDCHECKCODE);
    }
}
