/*
 * Collects a recharge amount, previews the fee on it and hands the amount on to the password step.
 * onCreate titles the rows and installs a watcher on the amount field. onAttachedToWindow fetches
 * the bank, masked card number and fee rate from /wallet/rechargeInfo and stores the rate in
 * mFeeRate. The watcher multiplies each typed amount by that rate, and the next button carries the
 * typed text as the "amount" extra to RecharePwdActivity.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.ListCellEditView;
import com.raltator.jobnowchina.util.DisplayUtils;

public class RechargeActivity extends BaseActivity {

    ListCellEditView mBankView, mCardView, mAmountView, mFeeView;

    /**
     * Fee fraction taken from the recharge-info response. It stays 0 until that response arrives,
     * so any amount typed earlier previews a fee of 0.00.
     */
    float mFeeRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge);

        mBankView = findViewById(R.id.bank);
        mCardView = findViewById(R.id.card_number);
        mAmountView = findViewById(R.id.amount);
        mFeeView = findViewById(R.id.fee);

        mBankView.getTitleView().setText(R.string.bank_open);
        mBankView.setEditRightAligned(true);

        mCardView.getTitleView().setText(R.string.bankcard_number);
        mCardView.setEditRightAligned(true);

        mAmountView.getTitleView().setText(R.string.recharge_number);
        mAmountView.getTextView().setHint(R.string.recharge_tip);

        mFeeView.getTitleView().setText(R.string.counter_fee);
        // Restricts the keyboard to digits, which the watcher below parses with Float.valueOf.
        mAmountView.setInputType(InputType.TYPE_CLASS_NUMBER);

        mAmountView.getTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next button is enabled only while some amount is entered.
                findViewById(R.id.next).setEnabled(s.length() > 0);

                // An empty field counts as 0, so clearing it resets the preview. For example, an
                // amount of 100 with a rate of 0.006 gives 0.60 followed by the yuan suffix.
                float amount = 0;
                if (s.length() > 0) {
                    amount = Float.valueOf(s.toString());
                }

                String fee = String.format("%.2f", amount * mFeeRate);
                mFeeView.getTextView().setText(fee + getString(R.string.yuan));
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        new JSHttp(this).post("/wallet/rechargeInfo", Resp.RechargeInfoResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse resp) {
                Resp.RechargeInfoResp infoResp = (Resp.RechargeInfoResp) resp;
                mFeeRate = infoResp.fee;

                mBankView.getTextView().setText(infoResp.bankName);
                mCardView.getTextView().setText(DisplayUtils.maskCardNumber(infoResp.cardNumber));
                // Starts the fee preview at zero until the user types an amount.
                mFeeView.getTextView().setText(0.0f + getString(R.string.yuan));
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                Intent intent = new Intent(this, RecharePwdActivity.class);
                // Passed as the raw field text rather than a number.
                intent.putExtra("amount", mAmountView.getTextView().getText().toString());
                startActivity(intent);
                break;
        }
    }

}
