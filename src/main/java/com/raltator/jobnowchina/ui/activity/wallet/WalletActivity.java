/*
 * Wallet home: shows the available balance with a counting-up animation and the frozen balance,
 * and gates the withdraw action. onResume fetches /wallet/summary whenever the user is logged in,
 * storing the balance, the card flag and the transaction-password flag that onClick later checks.
 * A withdrawal passes, in order, a complete-profile check, an authentication check, a
 * transaction-password check and a positive-balance check. Each failed check leads to a dialog, a
 * toast or a setup screen. The title bar's right button logs out.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthIntroActivity;
import com.raltator.jobnowchina.ui.activity.resume.CompanyCompleteInfoActivity;
import com.raltator.jobnowchina.ui.activity.resume.PersonalCompleteInfoActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.ListCellView;

import java.text.DecimalFormat;

public class WalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value currently shown during the balance animation; it is reset to 0 at each summary load.
     */
    float tempBalance;
    /**
     * Last available balance from the summary. It is 0 until the first successful load, so
     * withdrawing before that shows the cannot-withdraw hint.
     */
    float mBalance;
    boolean mIsCardBinded, isTransPasswordSet;
    TextView mBalanceView;
    /**
     * Holds the running balance animation so that a new summary can cancel it.
     */
    CountDownTimer mTimer;
    ListCellView mFreezeView, mTransactionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet);

        mBalanceView = findViewById(R.id.balance);
        mFreezeView = findViewById(R.id.view_freeze);
        if (User.isCustomerVersion()) {
            mFreezeView.setVisibility(View.GONE);
        }
        mTransactionView = findViewById(R.id.view_transaction);
        mFreezeView.setIcon(R.drawable.ico_frezee);
        mTransactionView.setIcon(R.drawable.ico_trans);

        mFreezeView.setOnClickListener(this);
        mTransactionView.setOnClickListener(this);

        getTitleBar().getTextView().setTextColor(getResources().getColor(R.color.white));

        // The screen still builds when logged out, and onResume skips loading until the user has
        // logged in.
        if (!User.isLogined()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.withdraw:
                User user = User.getUser();
                // An incomplete profile stops the flow here. The dialog's left button opens the
                // company or personal profile form that matches the app version.
                if (!user.hasCompleteInfo) {
                    final CommonDialog dialog = showAlert(R.string.alert_info_title);
                    dialog.setLeft_Ocl(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent;
                            if (User.isBusinessVersion()) {
                                intent = new Intent(WalletActivity.this, CompanyCompleteInfoActivity.class);
                            } else {
                                intent = new Intent(WalletActivity.this, PersonalCompleteInfoActivity.class);
                            }
                            WalletActivity.this.startActivity(intent);
                        }
                    });
                    break;
                }

                // Only PASSED continues. NONE offers the authentication intro, and any other
                // status just shows a pending toast.
                User.AuthStatus status = user.getAuthStatus();
                if (status == User.AuthStatus.NONE) {
                    //未认证
                    final CommonDialog dialog = showAlert(R.string.alert_auth_title);
                    dialog.setLeft_Ocl(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(WalletActivity.this, AuthIntroActivity.class);
                            startActivity(intent);
                        }
                    });
                } else if (status != User.AuthStatus.PASSED) {
                    //未通过
                    toast(R.string.alert_auth_pending_title1);
                } else if (isTransPasswordSet ||User.getUser().hasSetTransactionPwd) {
                    // Reached once a transaction password is known to be set, either from the
                    // latest summary or from the cached user. A balance of zero still blocks
                    // withdrawal.
                    if (mBalance > 0) {
                        startActivity(new Intent(this, WithdrawActivity.class));
                    } else {
                        toast(R.string.cannot_withdraw_hint);
                    }
                } else {
                    toast(getString(R.string.trade_tips));
                    //未设置交易密码
                    startActivity(new Intent(this, SetTransPwdActivity.class));
                }
                break;
                case R.id.view_freeze:
                    //冻结资金
                    Intent intent1 = new Intent(this, FreezeFundActivity.class);
                    startActivity(intent1);
                    break;

                case R.id.view_transaction:
                    //交易记录
                    Intent intent2 = new Intent(this, TransactionListActivity.class);
                    startActivity(intent2);
                    break;

            }

    }

    /**
     * Builds the shared two-button alert. It shows the dialog first, then sets text and colours
     * and wires the right button to dismiss, leaving the left button's action to the caller.
     */
    private CommonDialog showAlert(int message) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.show();
        dialog.setMessage(message);
        dialog.setLeft_btn(R.string.alert_left_str);
        dialog.setLeft_color(R.color.common_red);
        dialog.setRight_btn(R.string.cancel);
        dialog.setRight_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the figures after returning from any screen opened
        // here.
        if (User.isLogined()) {
            loadData();
        }
    }

    protected void loadData() {
        JSHttp http = new JSHttp(this);
        http.post("/wallet/summary", Resp.WalletResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse resp) {
                if (resp.success) {
                    Resp.WalletResp walletResp = (Resp.WalletResp) resp;
                    mBalance = walletResp.availableBalance;

                    mFreezeView.getTextView().setText(String.format("%.2f", walletResp.freezedBalance) + getString(R.string.yuan));
                    mIsCardBinded = walletResp.isCardBinded;
                    isTransPasswordSet = walletResp.isTransPasswordSet;

                    // Cancels an animation that is still running, so two timers never write to the
                    // balance view at once.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }

                    final float availableBalance = walletResp.availableBalance;

                    // The cast applies before the division, so the step is the whole-yuan balance
                    // over 50: 1234.56 gives 1234 / 50 = 24 per tick. Any balance under 50 gives a
                    // step of 0.
                    final int segment = (int) walletResp.availableBalance / 50;
                    tempBalance = 0;
                    // Ticks every 20 ms for one second, so roughly 50 steps of segment. onFinish
                    // then writes the exact balance, making up what the integer step left out.
                    mTimer = new CountDownTimer(1 * 1000, 20) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            tempBalance += segment;
                            // If formatting throws, the raw float is shown instead.
                            try {
                                DecimalFormat df = new DecimalFormat("###,##0.00");
                                mBalanceView.setText(df.format(tempBalance) + getString(R.string.yuan));
                            } catch (Exception e) {
                                mBalanceView.setText(tempBalance + getString(R.string.yuan));
                            }

                        }

                        @Override
                        public void onFinish() {
                            tempBalance = availableBalance;
                            try {
                                DecimalFormat df = new DecimalFormat("###,##0.00");
                                mBalanceView.setText(df.format(tempBalance) + getString(R.string.yuan));
                            } catch (Exception e) {
                                mBalanceView.setText(tempBalance + getString(R.string.yuan));
                            }

                        }
                    };
                    mTimer.start();

                }

            }
        });

    }

    @Override
    public void onRightButtonPressed() {
        // Logs out and opens the login screen; this activity is not finished here.
        User.logout();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
