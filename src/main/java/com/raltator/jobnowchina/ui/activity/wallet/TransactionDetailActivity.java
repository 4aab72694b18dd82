/*
 * Shows one wallet transaction in full. onCreate reads the TransationItem passed as "item", posts
 * its itemId to /wallet/transactionDetail and, on success, fillForm writes the returned item into
 * labelled rows. setLine hides rows whose value is empty, and fillForm relabels or hides other
 * rows by transaction kind. The "fromWithDraw" extra marks entry from the withdraw flow: it
 * reveals an extra action button and makes back return to WalletActivity.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.TransationItem;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.AccountValidator;
import com.raltator.jobnowchina.util.DisplayUtils;

import java.util.regex.Pattern;

public class TransactionDetailActivity extends BaseActivity {

    /**
     * True when the screen was opened from the withdraw flow. It is read once in onCreate and
     * consulted again by back.
     */
    private boolean fromWithDraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_detail);

        fromWithDraw = getIntent().getBooleanExtra("fromWithDraw", false);

        if (fromWithDraw) {
            getView(R.id.actionButton3).setVisibility(View.VISIBLE);
        }

        TransationItem item = (TransationItem) getIntent().getSerializableExtra("item");

        JSHttp http = new JSHttp(this);
        http.putToBody("id", item.itemId);
        http.post("/wallet/transactionDetail", Resp.TransactionDetailResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse resp) {
                if (resp.success) {
                    Resp.TransactionDetailResp detailResp = (Resp.TransactionDetailResp) resp;
                    fillForm(detailResp.item);
                }
            }
        });

    }

    /**
     * Hides the whole row (the text view's parent) when value is null or empty. Each id passed
     * here must therefore sit directly inside its own row layout.
     */
    private void setLine(int resId, String value) {
        TextView view = (TextView) getView(resId);
        if (TextUtils.isEmpty(value)) {
            ViewGroup linearLayout = (ViewGroup) view.getParent();
            linearLayout.setVisibility(View.GONE);
        } else {
            view.setText(value);
        }
    }

    final void fillForm(TransationItem item) {
        ((TextView)findViewById(R.id.textAmount)).setText(DisplayUtils.formatAmount(item.getTotalAmount()) + getString(R.string.yuan));

        //交易状态
        ((TextView)findViewById(R.id.textStatus)).setText(item.getStatusName2(false));

        //状态原因
        this.setLine(R.id.textReason, item.businessDescription);

        //工作名称
        this.setLine(R.id.jobTitle, item.title);
        //交易类型
        this.setLine(R.id.trans_type, item.getBusiType(false));

        //雇主昵称
        this.setLine(R.id.em_nickname, item.nickName);

        //服务费
        this.setLine(R.id.fee, DisplayUtils.formatAmount(item.poundage) + getString(R.string.yuan));

        //收入金额or支付金额
        if (!item.isRecharge()) {
            // Recharges never reach these branches and keep the layout's default titles. The
            // branches run after the generic setLine calls above, so hiding a row here overrides a
            // value already written to it.
            if (item.isJobIncoming()) {
                ((TextView)findViewById(R.id.pay_title)).setText("工作收入");
            } else if (item.isWithDraw()) {
                //如果为提现操作, 不显示工作名称
                ((ViewGroup)getView(R.id.jobTitle).getParent()).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.pay_title)).setText("到账金额");
            } else if (item.isPayDeposit() || item.isReturnDeposit()) {
                // Paying a deposit keeps the fee row and only a returned deposit hides it. Both
                // cases relabel the amount and fee titles.
                if (!item.isPayDeposit()) {
                    //若为退还保证金，不显示服务费
                    ((ViewGroup)((TextView)getView(R.id.fee_title)).getParent()).setVisibility(View.GONE);
                }
                ((TextView)findViewById(R.id.pay_title)).setText(R.string.deposit_count);
                ((TextView)findViewById(R.id.fee_title)).setText(R.string.service_fee);
            } else if (item.isPayJob()) {
                //支付工作费用交易
                ((TextView)findViewById(R.id.pay_title)).setText("支付金额");
                //隐藏服务费
                ((ViewGroup)((TextView)getView(R.id.fee_title)).getParent()).setVisibility(View.GONE);
            }
        }
        //支付金额
        this.setLine(R.id.textPay, DisplayUtils.formatAmount(item.amount) + getString(R.string.yuan));

        //交易时间
        ((TextView)findViewById(R.id.textTime)).setText(item.time);
        //交易单号
        ((TextView)findViewById(R.id.textCode)).setText(item.code);

        //收款账户
        this.setLine(R.id.textAcct, changeAccout(item.acctNo));

        //账户昵称
        this.setLine(R.id.textAcctName, item.acctName);

    }

    private String changeAccout(String account) {
        String acc = "";
        if (!TextUtils.isEmpty(account)) {
            acc = account;
            try {
                if (AccountValidator.isEmail(account)) {
                    acc = account.replaceFirst(Pattern.quote(account.substring(1, account.lastIndexOf("@"))), "****");
                } else {
                    acc = account.replaceFirst(account.substring(3, 7), "****");
                }
            } catch (Exception e) {
                // too short to mask: shown unchanged
            }
        }
        return acc;
    }

    public void back(View v) {
        if (fromWithDraw) {
            //回到钱包页
            Intent intent = new Intent(this, WalletActivity.class);
            // CLEAR_TOP brings an existing WalletActivity forward and drops the screens above it.
            // onBackPressed then finishes this one as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.onBackPressed();
        } else {
            this.onBackPressed();
        }
    }

    /**
     * Performs the same return to the wallet that back does from the withdraw flow, but
     * unconditionally.
     */
    public void right(View v) {
        //回到钱包首页
        Intent intent = new Intent(this, WalletActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.onBackPressed();
    }

}
