/*
 * Reuses the recharge password screen for a card withdrawal. onCreate retitles it, and onSubmit
 * posts the amount from the launching intent, together with the encrypted password, to
 * /wallet/extract. A successful reply is repackaged for WithdrawSucessActivity, and a failure is
 * shown as a toast.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;

public class WithdrawPwdActivity extends RecharePwdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.withdraw);
        // Only the title and the amount row's label differ from the recharge screen.
        mAmountView.getTitleView().setText(R.string.withdraw_number);
    }

    @Override
    protected void onSubmit() {
        JSHttp http = new JSHttp(this);
        // The amount is not read from a field; it is taken from the "amount" extra the launcher
        // supplied, and the same extra is later copied into the receipt.
        http.putToBody("extractAmount", getIntent().getStringExtra("amount"));
        http.putToBody("transactionPassword", DisplayUtils.encryptPassword(User.getUser().account, mPasswordView.getTextView().getText().toString()));
        http.post("/wallet/extract", Resp.WithdrawResp.class, new JSHttp.PostResponseListener() {

            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                if (response.success) {
                    Intent intent = new Intent(WithdrawPwdActivity.this, WithdrawSucessActivity.class);
                    // The success screen reads an ExtractAlipayResp whose amount the sender fills;
                    // the card receipt goes into its bank, card number, code and time rows.
                    Resp.WithdrawResp receipt = (Resp.WithdrawResp) response;
                    Resp.ExtractAlipayResp data = new Resp.ExtractAlipayResp();
                    data.amount = getIntent().getStringExtra("amount");
                    data.paymentName = receipt.bank;
                    data.paymentAccount = receipt.cardNumber;
                    data.paymentNo = receipt.transCode;
                    data.time = receipt.time;
                    intent.putExtra("data", data);
                    startActivity(intent);
                } else {
                    toast(response.msg);
                }
            }
        });


    }
}
