/*
 * Shows the receipt of a finished withdrawal from the ExtractAlipayResp passed as the "data"
 * extra, filling the amount, payee, account, transaction number and time rows. The confirm button
 * and back both close activities through ActivityStack, passing WalletActivity and HomeActivity as
 * the exceptions.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.os.Bundle;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;

public class WithdrawSucessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_sucess);
        getTitleBar().setRightButtonText(R.string.confirm);

        // Both withdraw screens put an ExtractAlipayResp under "data", with amount filled by the
        // sender.
        Resp.ExtractAlipayResp data = (Resp.ExtractAlipayResp) getIntent().getSerializableExtra("data");

        ((TextView) findViewById(R.id.amount)).setText("提现金额：" + data.amount + getString(R.string.yuan));
        ((TextView) findViewById(R.id.bank)).setText("提现用户：" + data.paymentName);
        ((TextView) findViewById(R.id.card_number)).setText("提现帐号：" + data.paymentAccount);
        ((TextView) findViewById(R.id.code)).setText("交易单号：" + data.paymentNo);
        ((TextView) findViewById(R.id.time)).setText("交易时间：" + data.time);

    }

    @Override
    public void onRightButtonPressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not simply pop this screen; the stack call decides
        // what closes.
        ActivityStack.getInstance().finishActivitiesExcept(WalletActivity.class, HomeActivity.class);
    }
}
