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

    public FirstPostJobDialog(Context context) {
        super(context);
    }

    @Override
    public void init() {
        widthScale(0.8f);
        showAnim(defaultInAnim);
    }

    @Override
    public View onCreateView() {
        View view = getLayoutInflater().inflate(R.layout.dialog_first_tip, null);
        ((TextView) view.findViewById(R.id.first_tip_title)).setText(R.string.widget_first_post_title);
        ((TextView) view.findViewById(R.id.first_tip_message)).setText(R.string.widget_first_post_message);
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
