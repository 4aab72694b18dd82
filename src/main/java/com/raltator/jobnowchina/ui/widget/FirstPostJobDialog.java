/*
 * A tip dialog that can only be dismissed; its title and message are string resource ids fixed at
 * construction. onCreateView puts them into the shared tip layout and wires its single button to
 * close the dialog. The protected constructor lets subclasses such as FirstLeaveMsgDialog reuse
 * everything with other texts.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.widget.dialog.BaseDialog;

/**
 * One-time hint shown the first time the job-posting screen opens (the caller keeps the "shown"
 * flag).
 */
public class FirstPostJobDialog extends BaseDialog<FirstPostJobDialog> {

    /**
     * String resource ids, shown through setText(int).
     */
    private final int title, message;

    public FirstPostJobDialog(Context context) {
        this(context, R.string.widget_first_post_title, R.string.widget_first_post_message);
    }

    /** The same hint with another title and message (FirstLeaveMsgDialog). */
    protected FirstPostJobDialog(Context context, int title, int message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    @Override
    public void init() {
        widthScale(0.8f);
        showAnim(defaultInAnim);
    }

    @Override
    public View onCreateView() {
        View view = getLayoutInflater().inflate(R.layout.dialog_first_tip, null);
        ((TextView) view.findViewById(R.id.first_tip_title)).setText(title);
        ((TextView) view.findViewById(R.id.first_tip_message)).setText(message);
        view.findViewById(R.id.first_tip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void setUiBeforShow() {
    }
}
