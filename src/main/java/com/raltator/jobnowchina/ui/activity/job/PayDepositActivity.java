/*
 * Deposit step of a payment: the screen shows the bank card on file and the amount, then hands off
 * to the password screen. onCreate binds the text views, and onAttachedToWindow loads the card
 * details from /wallet/rechargeInfo. A click forwards the jobId, amount and tax extras to
 * PayDepositPwdActivity and closes this screen. If the card request fails with error 301006, a
 * dialog offers to open NewCardActivity; any other failure is toasted.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.wallet.NewCardActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.util.Logger;

public class PayDepositActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_deposit);
        setTitle(R.string.pay_deposit);
        mBankName = getTextView(R.id.bank_name);
        mBankNumber = getTextView(R.id.bank_number);
        mRecharge = getTextView(R.id.recharge_name);
    }

    TextView mBankName;
    TextView mBankNumber;
    private TextView mFee;
    TextView mRecharge;


    /**
     * Every click does the same thing: it copies the three string extras from the launching
     * intent, and finish() means going back from the password screen skips this one.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, PayDepositPwdActivity.class);
        Intent i = getIntent();
        intent.putExtra("jobId",i.getStringExtra("jobId"));
        intent.putExtra("amount",i.getStringExtra("amount"));
        intent.putExtra("tax",i.getStringExtra("tax"));
        startActivity(intent);
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        load();
    }

    private void load() {
        showLoading(getString(R.string.loading));


        JSHttp req = new JSHttp();
        req.post("/wallet/rechargeInfo", Resp.RechargeInfoResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp request, JSHttp.ApiResponse apiResp) {
                try {
                    hideLoading();
                    Resp.RechargeInfoResp resp = (Resp.RechargeInfoResp) apiResp;
                    if (resp.success) {
                        mBankName.setText(resp.bankName);
                        mBankNumber.setText(resp.cardNumber);
                        // The amount comes from the launching intent rather than the response,
                        // followed by the yuan unit string.
                        mRecharge.setText(getIntent().getStringExtra("amount") + getString(R.string.yuan));
                    } else {//未绑卡的情况下，提示去绑卡
                        if (resp.errorCode == 301006) {
                            showBindDialog();
                        } else {
                            toast(resp.msg);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the reply or setting text is only logged with an
                    // empty tag, and the views stay blank.
                    Logger.error("", e.getMessage());
                }
            }
        });
    }

    /**
     * The left button only dismisses the dialog; the right button opens NewCardActivity and
     * finishes this activity.
     */
    final void showBindDialog() {
        final CommonDialog dialog = new CommonDialog(PayDepositActivity.this, R.style.CommonDialogStyle);
        dialog.show();
        dialog.setMessage(R.string.not_bind_dialog_tip);
        dialog.setLeft_btn(R.string.not_now);
        dialog.setLeft_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRight_btn(R.string.go_to);
        dialog.setRight_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayDepositActivity.this, NewCardActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
