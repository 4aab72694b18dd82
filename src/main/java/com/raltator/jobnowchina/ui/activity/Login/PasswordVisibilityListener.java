/*
 * Toggles password visibility for either a LoginActivity or a PasswordActivity; the constructor
 * used decides which one, and exactly one of the two references is non-null. Each click flips that
 * screen's mIsPasswordVisible, then sets the eye icon and the input type of its mPasswordField
 * from the new value. The flag and the field stay in step only as long as nothing else changes
 * either of them.
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.text.InputType;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.widget.IconTextField;

/**
 * The eye button of a password field: each tap flips the owning screen's mIsPasswordVisible and
 * shows or masks the password with the matching icon.
 */
class PasswordVisibilityListener implements View.OnClickListener {

    private final LoginActivity mLogin;
    private final PasswordActivity mPassword;

    PasswordVisibilityListener(LoginActivity activity) {
        mLogin = activity;
        mPassword = null;
    }

    PasswordVisibilityListener(PasswordActivity activity) {
        mLogin = null;
        mPassword = activity;
    }

    @Override
    public void onClick(View v) {
        boolean visible;
        IconTextField field;
        if (mLogin != null) {
            // Flips the flag and captures the new value in one expression.
            visible = mLogin.mIsPasswordVisible = !mLogin.mIsPasswordVisible;
            field = mLogin.mPasswordField;
        } else {
            visible = mPassword.mIsPasswordVisible = !mPassword.mIsPasswordVisible;
            field = mPassword.mPasswordField;
        }
        field.getRightButton().setImageResource(visible ? R.drawable.icon_eye : R.drawable.icon_eye_disable);
        // TYPE_CLASS_TEXT stays and only the variation changes: VISIBLE_PASSWORD shows the
        // characters, PASSWORD masks them.
        field.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | (visible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }
}
