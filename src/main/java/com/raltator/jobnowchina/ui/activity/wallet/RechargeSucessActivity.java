/*
 * Shows the receipt of a finished recharge from the RechargeResp passed as the "data" extra,
 * filling labelled amount, payment method, transaction code and time lines. Its confirm button
 * closes the recharge flow.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.os.Bundle;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.util.ActivityStack;

public class RechargeSucessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_sucess);

        getTitleBar().setRightButtonText(R.string.confirm);
        Resp.RechargeResp resp = (Resp.RechargeResp) getIntent().getSerializableExtra("data");

        ((TextView)findViewById(R.id.amount)).setText("充值金额：" + resp.amount + getString(R.string.yuan));
        ((TextView)findViewById(R.id.bank)).setText("支付方式：" + resp.bank);
        ((TextView)findViewById(R.id.code)).setText("交易单号：" + resp.transCode);
        ((TextView)findViewById(R.id.time)).setText("交易时间：" + resp.time);
    }

    @Override
    public void onRightButtonPressed() {
        // Finishes the stacked screens, passing WalletActivity and HomeActivity as the exceptions.
        // Confirming therefore drops the recharge steps and returns toward the wallet.
        ActivityStack.getInstance().finishActivitiesExcept(WalletActivity.class, HomeActivity.class);
    }

}
