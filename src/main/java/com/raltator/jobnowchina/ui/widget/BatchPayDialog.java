/*
 * Collects a trade password before a payment and passes it on to a callback. A constructor turns
 * the payment values into two display strings and takes a default callback from the context.
 * onCreateView builds the view and wires both buttons. setUiBeforShow fills in the texts and
 * resets the field on each show, using the mPassword view that onCreateView found. Confirming with
 * text typed dismisses the dialog first, then calls the callback.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.widget.dialog.BaseDialog;

/**
 * Asks for the trade password before a payment. It shows what is paid (number of people and the
 * total, or a fee text and the balance) and hands the typed password to the {@link PayCallback}.
 * When the dialog's context is itself a PayCallback it is used unless setPayCallback replaces it.
 */
public class BatchPayDialog extends BaseDialog<BatchPayDialog> {

    /** Receives the password typed in the dialog (never empty). */
    public interface PayCallback {
        void payCallBack(String password);
    }

    /**
     * Null when the context is not a PayCallback and setPayCallback was never called; confirming
     * then only closes the dialog.
     */
    private PayCallback mPayCallback;
    private String mInfo;
    private String mAmount;
    private EditText mPassword;

    /**
     * @param number how many people are paid
     * @param amount the total to pay, in yuan
     */
    public BatchPayDialog(Context context, int number, String amount) {
        super(context);
        // Both values become display text here, so the dialog keeps only strings; for example 3
        // people and "150.00" become the two formatted resource strings.
        setUp(context, context.getString(R.string.widget_pay_number, number),
                context.getString(R.string.widget_pay_amount, amount));
    }

    /**
     * @param payInfo text about the payment, e.g. the fee
     * @param balance the wallet balance, in yuan
     */
    public BatchPayDialog(Context context, String payInfo, String balance) {
        super(context);
        setUp(context, payInfo, context.getString(R.string.widget_pay_balance, balance));
    }

    private void setUp(Context context, String info, String amount) {
        mInfo = info;
        mAmount = amount;
        // A later setPayCallback overrides this default, even with null.
        if (context instanceof PayCallback) {
            mPayCallback = (PayCallback) context;
        }
    }

    public void setPayCallback(PayCallback payCallback) {
        mPayCallback = payCallback;
    }

    @Override
    public void init() {
        widthScale(0.85f);
        showAnim(defaultInAnim);
    }

    @Override
    public View onCreateView() {
        View view = getLayoutInflater().inflate(R.layout.dialog_batch_pay, null);
        mPassword = (EditText) view.findViewById(R.id.batch_pay_password);
        view.findViewById(R.id.batch_pay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.batch_pay_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mPassword.getText().toString();
                // An empty password keeps the dialog open.
                if (TextUtils.isEmpty(password)) {
                    // The field's hint text doubles as the toast message.
                    Toast.makeText(context, mPassword.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is closed before the callback runs, so the callback always finds it
                // already dismissed.
                dismiss();
                if (mPayCallback != null) {
                    mPayCallback.payCallBack(password);
                }
            }
        });
        return view;
    }

    @Override
    public void setUiBeforShow() {
        TextView info = (TextView) findViewById(R.id.batch_pay_info);
        info.setText(mInfo);
        // Only the balance constructor can leave this empty (a null or empty payInfo), and that
        // hides the line.
        info.setVisibility(TextUtils.isEmpty(mInfo) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.batch_pay_amount)).setText(mAmount);
        // Clearing here means a dialog shown again never keeps the previous password.
        mPassword.setText("");
        mPassword.requestFocus();
        // With focus already on the field, STATE_VISIBLE opens the keyboard and ADJUST_RESIZE
        // resizes the window to fit above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
