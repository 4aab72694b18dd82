/*
 * Reuses FirstPostJobDialog's layout and behaviour whole, passing only another pair of string
 * resources for its title and message.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;

import com.raltator.jobnowchina.R;

/**
 * One-time hint shown the first time the leave-message screen opens (the caller keeps the
 * "shown" flag).
 */
public class FirstLeaveMsgDialog extends FirstPostJobDialog {

    public FirstLeaveMsgDialog(Context context) {
        super(context, R.string.widget_first_leave_title, R.string.widget_first_leave_message);
    }
}
