/*
 * Collects a trade password and an emailed or texted check code so the user can pay a job deposit,
 * showing the amount passed in the launching intent. Tapping the code view posts a send-code
 * request and, on success, starts a one-minute countdown that keeps the view disabled. Tapping
 * confirm posts the job id, amount, tax, encrypted password and code, then opens the job verify
 * screen when the server accepts. The intent must carry "jobId", "amount" and "tax" extras.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.DisplayUtils;

import java.math.BigDecimal;

public class PayDepositPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView mAction;

    TextView mTime;

    View codeView;

    private EditText mPwd;

    private EditText mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_deposit_pwd);
        setTitle(R.string.pay_deposit);

        mAction = getTextView(R.id.code_action);
        mTime = getTextView(R.id.code_time);
        codeView = findViewById(R.id.code_view);

        mPwd = getTextField(R.id.pwd_name);
        mCode = getTextField(R.id.txt_input_item_name);

        // The raw "amount" extra string is shown as-is with the currency suffix appended; no
        // number formatting is applied here.
        getTextView(R.id.amount).setText(getIntent().getStringExtra("amount")+getString(R.string.yuan));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_view:
                getCode();
                break;
            case R.id.confirm:
                submit();
                break;
        }
    }

    private CountDownTimer timer;

    /**
     * Swaps the label to "get again" and keeps the code view disabled until the timer finishes, so
     * a new code cannot be requested while one is pending.
     */
    final void count() {
        codeView.setEnabled(false);
        mAction.setText(R.string.get_again);
        mTime.setVisibility(View.VISIBLE);
        // one-minute countdown before the code can be requested again
        timer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: at 59400 ms left the label reads (59), and the last
                // tick before finishing shows 0 or 1 depending on timer drift.
                String value = "(<font color='#7da3ea'>" + (int) (millisUntilFinished / 1000L) + "</font>)";
                mTime.setText(Html.fromHtml(value));
            }

            @Override
            public void onFinish() {
                mTime.setVisibility(View.GONE);
                codeView.setEnabled(true);
            }
        };
        timer.start();
    }

    /**
     * Disables the view before the request so repeated taps cannot send duplicate requests. Every
     * failure branch re-enables it. On success it stays disabled because count() takes over and
     * re-enables it when the countdown ends.
     */
    private void getCode() {
        codeView.setEnabled(false);
        JSHttp http = new JSHttp();
        http.putToBody("jobId", getIntent().getStringExtra("jobId"));
        http.post("/job/sendCheckCode", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                // Error code 100005 is handled separately with the activity's own toast helper
                // rather than a plain Toast.
                if (response.errorCode == 100005) {
                    toast(response.msg);
                    codeView.setEnabled(true);
                } else if (response.success) {
                    count();
                } else {
                    codeView.setEnabled(true);
                    Toast.makeText(PayDepositPwdActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void validate() {
        JSHttp http = new JSHttp();
        http.putToBody("mobileNoOrEmail", "");
        // On success this starts the same countdown that getCode uses. On failure it only shows
        // the server message.
        http.post("/job/validateCheckCode", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                if (response.errorCode == 100005) {
                    toast(response.msg);
                } else if (response.success) {
                    count();
                } else {
                    Toast.makeText(PayDepositPwdActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The amount and tax extras are parsed with BigDecimal, so a missing or non-numeric extra
     * throws before the request is sent. The password is encrypted together with the current
     * user's account rather than sent in plain text.
     */
    private void submit() {
        showLoading(getString(R.string.loading));
        JSHttp http = new JSHttp();
        Intent intent = getIntent();
        http.putToBody("jobId", intent.getStringExtra("jobId"));
        http.putToBody("amount", new BigDecimal(intent.getStringExtra("amount")));
        http.putToBody("tax", new BigDecimal(intent.getStringExtra("tax")));
        http.putToBody("tradePassword", DisplayUtils.encryptPassword(User.getUser().account, mPwd.getText().toString()));
        http.putToBody("checkCode", mCode.getText().toString());
        http.post("/job/payByBankcad", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                // The loading indicator is hidden before branching, so it clears on both success
                // and failure.
                hideLoading();
                if (response.success) {
                    Intent intent = new Intent(PayDepositPwdActivity.this, JobVerifyActivity.class);
                    // CLEAR_TOP brings back an existing verify screen and drops the activities
                    // above it. Flag 3 tells that screen which state to show.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("flag", 3);
                    startActivity(intent);
                    finish();
                } else {
                    toast(response.msg);
                }
            }
        });
    }
}
