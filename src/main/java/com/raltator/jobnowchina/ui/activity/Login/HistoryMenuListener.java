/*
 * Handles a click on a login history popup item by copying that item's title into LoginActivity's
 * account field, and returns true to mark the click as consumed.
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Puts the account picked from the login history menu into the account field.
 */
class HistoryMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final LoginActivity mActivity;

    HistoryMenuListener(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        mActivity.mAccountField.getEdit().setText(item.getTitle());
        return true;
    }
}
