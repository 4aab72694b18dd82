package com.raltator.jobnowchina.ui.activity.setting;

import android.content.Intent;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.AccountParam;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.Login.CaptchaActivity;

/**
 * Second step of recovering the transaction password: checks the code sent to the account in the
 * "account" extra, then opens the new-password screen with it.
 */
public class RetrieveTrantPasswordCaptchaActivity extends CaptchaActivity {

    @Override
    protected void checkCaptcha(String strCaptcha) {
        final AccountParam account = (AccountParam) getIntent().getSerializableExtra("account");
        account.setCaptcha(strCaptcha);
        showLoading();
        createJSHttp().putToBody("mobileNoOrEmail", account.getValue())
                .putToBody("checkCode", strCaptcha)
                .post(Constant.URL_FINDTRANTPWD_VALIDATECHECKCODE, Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                        hideLoading();
                        if (resp.success) {
                            Intent it = new Intent(RetrieveTrantPasswordCaptchaActivity.this, RetriveTrantVerifyActivity.class);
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
        AccountParam account = (AccountParam) getIntent().getSerializableExtra("account");
        createJSHttp().putToBody("mobileNoOrEmail", account.getValue())
                .post(Constant.URL_FINDTRANTPWD_SENDCHECKCODE, Resp.CaptchaResp.class, new JSHttp.PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                        if (resp.success) {
                            toast(R.string.captcha_send_sucess);
                            startCountdown(((Resp.CaptchaResp) resp).seconds);
                        } else {
                            toast(resp.msg);
                        }
                    }
                });
    }
}
