/*
 * Lets the user withdraw wallet balance to an Alipay account: the withdraw button is enabled only
 * while the name, account and amount fields are all non-empty. The amount field is kept at or
 * below the balance and to two decimals. The balance comes from /wallet/extractIndex and is stored
 * in maxMoney. Pressing withdraw first fetches the fee for the typed amount from
 * /wallet/getPoundge and shows it in a BatchPayDialog. The password the dialog hands back to
 * payCallBack is sent with the form to /wallet/extractAlipay, and a success reply opens
 * WithdrawSucessActivity.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.Html5Activity;
import com.raltator.jobnowchina.ui.widget.BatchPayDialog;
import com.raltator.jobnowchina.ui.widget.ListCellEditView;
import com.raltator.jobnowchina.ui.widget.SureDialog;

public class WithdrawActivity extends BaseActivity implements TextWatcher, BatchPayDialog.PayCallback {
    /**
     * Upper bound for the amount field, set from the server balance by load; it is 0 until the
     * first reply succeeds, so any positive amount typed before then is replaced with "0.0".
     */
    float maxMoney = 0;
    ListCellEditView nameEditView;//姓名
    ListCellEditView accountEditView;
    ListCellEditView moneyEditView;
    EditText moneyEdit;
    Button       withdrawBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        nameEditView = (ListCellEditView) getView(R.id.alipayUsername);
        // In the customer version the name is filled from the user's authed name and locked;
        // removing the key listener and focus stops typing, while the text still counts toward
        // enabling the button.
        if (User.isCustomerVersion()) {
            nameEditView.getTextView().setText(User.getUser().authedName);
            nameEditView.getTextView().setKeyListener(null);
            nameEditView.getTextView().setClickable(false);
            nameEditView.getTextView().setCursorVisible(false);
            nameEditView.getTextView().setFocusable(false);
            nameEditView.getTextView().setFocusableInTouchMode(false);
        }
        nameEditView.setInputType(InputType.TYPE_CLASS_TEXT);

        accountEditView = (ListCellEditView) getView(R.id.alipayAccount);
        accountEditView.setInputType(InputType.TYPE_CLASS_TEXT);
        moneyEditView = (ListCellEditView) getView(R.id.amount);



        moneyEdit = moneyEditView.getTextView();
        moneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        withdrawBtn = getButton(R.id.withdrawBtn);

        // Name and account share the activity's afterTextChanged; the amount field gets its own
        // watcher, which also refreshes the button before normalising the text.
        nameEditView.getTextView().addTextChangedListener(this);
        accountEditView.getTextView().addTextChangedListener(this);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                withdrawBtn.setEnabled(
                        (nameEditView.getTextView().getText().length() > 0)
                                && (accountEditView.getTextView().getText().length() > 0)
                                && (moneyEditView.getTextView().getText().length() > 0));
                // Each setText below runs this watcher again on the new text, so the rules repeat
                // until none matches; a leading dot is dropped, e.g. ".5" becomes "5".
                if (editable.toString().startsWith(".")) {
                    moneyEdit.setText(editable.toString().substring(1));
                } else if (editable.length() > 1 && editable.toString().indexOf(".") != 1 && editable.toString().startsWith("0")) {
                    // A leading zero is stripped unless the decimal point follows it: "05" becomes
                    // "5", while "0.5" is kept because its dot is at index 1.
                    moneyEdit.setText(editable.toString().substring(1));
                    moneyEdit.setSelection(moneyEdit.length());
                } else if (editable.length() > 0 && Float.parseFloat(editable.toString()) > maxMoney) {
                    // Amounts over the balance are clamped to it, e.g. with maxMoney 100.5, typing
                    // "200" leaves "100.5".
                    moneyEdit.setText(String.valueOf(maxMoney));
                    moneyEdit.setSelection(moneyEdit.length());
                } else {
                    // More than two digits after the point makes the dot index smaller than length
                    // minus 3: "1.234" has its dot at 1 and length 5, so 1 < 2 and the last digit
                    // is cut to give "1.23"; "1.23" gives 1 < 1 and stays.
                    int   position = editable.toString().indexOf(".");
                    if (editable.length() > 0 && editable.toString().contains(".") && (position < editable.length() - 3)) {
                        moneyEdit.setText(editable.toString().substring(0, editable.length() - 1));
                        moneyEdit.setSelection(moneyEdit.length());
                    }
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // load also runs in onResume, so the balance and hint are fetched again each time the
        // screen comes back to the front.
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        final JSHttp http = new JSHttp(this);
        http.post("/wallet/extractIndex", Resp.WithdrawInfoResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {

                if (response.success) {
                    Resp.WithdrawInfoResp resp = (Resp.WithdrawInfoResp) response;
                    // The balance becomes the clamp bound for the amount watcher and appears in
                    // the field's hint; a failed reply leaves the previous bound.
                    maxMoney = resp.balance;
                    moneyEditView.getTextView().setHint(getString(R.string.withdraw_number3_hint, String.valueOf(resp.balance)));
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdrawBtn:
                // Withdrawal starts with the fee query; the submit itself happens later in pay,
                // once the dialog returns a password.
                getPoundge();
                break;
            case  R.id.withdraw_rule:
                Html5Activity.Params p = new Html5Activity.Params();
                p.url = Constant.URL_WITH_DRAW_FEE_RULE;
                p.title = getString(R.string.fee_rule);
                Intent intent = new Intent(this, Html5Activity.class);
                intent.putExtra("Params", p);
                startActivity(intent);

            default:
                break;
        }
    }

    private void getPoundge() {
        String money = moneyEditView.getTextView().getText().toString();
        showLoading();
        final JSHttp http = new JSHttp(this);
        http.putToBody("transAmount", money);
        http.post("/wallet/getPoundge", Resp.PoundgeResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                if (response.success) {
                    Resp.PoundgeResp resp = (Resp.PoundgeResp) response;
                    // The fee is shown with two decimals, e.g. poundage 1.5 gives "1.50", next to
                    // the balance from the same reply.
                    showPayDialog(getString(R.string.pay_total_tips, String.format("%.2f", resp.poundage)), String.valueOf(resp.balance));
                } else {
                    toast(response.msg);
                }
            }
        });
    }

    final void showPayDialog(String payInfo, String balance) {
        BatchPayDialog dialog = new BatchPayDialog(this, payInfo, balance);
        dialog.setPayCallback(this);
        dialog.show();
    }

    @Override
    public void payCallBack(String password) {
        // An empty password from the dialog sends nothing.
        if (!TextUtils.isEmpty(password)) {
            pay(password);
        }
    }


    private void pay(String password) {
        showLoading();
        final JSHttp http = new JSHttp(this);
        http.putToBody("alipayUsername", nameEditView.getTextView().getText().toString());
        http.putToBody("alipayAccount", accountEditView.getTextView().getText().toString());
        http.putToBody("amount", moneyEditView.getTextView().getText().toString());
        // The password goes through DisplayUtils.encryptPassword together with the user's account,
        // as in WithdrawPwdActivity.
        http.putToBody("bussinessPass", DisplayUtils.encryptPassword(User.getUser().account, password));
        http.post("/wallet/extractAlipay", Resp.ExtractAlipayResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                if (response.success) {
                    // The amount is read from the field again when the reply arrives and written
                    // into the response, because WithdrawSucessActivity displays data.amount.
                    Intent intent = new Intent(WithdrawActivity.this, WithdrawSucessActivity.class);
                    ((Resp.ExtractAlipayResp) response).amount = moneyEditView.getTextView().getText().toString();
                    intent.putExtra("data", (Resp.ExtractAlipayResp) response);
                    startActivity(intent);
                } else {
                    toast(response.msg);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        withdrawBtn.setEnabled((nameEditView.getTextView().getText().length() > 0)
                &&(accountEditView.getTextView().getText().length() > 0)
                &&(moneyEditView.getTextView().getText().length() > 0));

    }

    private void showTipDialog() {
        SureDialog dialog = new SureDialog(this);
        dialog.show();
        dialog.setTip(getString(R.string.with_draw_fee_tip));
        dialog.setSureText(getString(R.string.i_known));
        dialog.setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
