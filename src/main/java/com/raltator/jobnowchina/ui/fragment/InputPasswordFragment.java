/*
 * Asks for a password and hands the result to a caller-supplied callback. onCreateView sets up a
 * masked input field, shows the hint text and wires the submit button through ClickDebouncer.
 * Submit is enabled only while the field is non-empty. On submit, the typed text is passed to
 * DisplayUtils.encryptPassword together with the current user's account, and only that result
 * reaches the callback.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.ClickDebouncer;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.common.ValueCallback;
import com.raltator.jobnowchina.ui.widget.ListCellView;

public class InputPasswordFragment  extends BaseFragment implements TextWatcher,View.OnClickListener{

    ListCellView passwordView;
    Button submitButton;
    /**
     * Must be set before the view is created. onCreateView copies it into textView once, so later
     * changes are not shown.
     */
    public String hint;
    TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_input_password,container,false);
        passwordView = (ListCellView)view.findViewById(R.id.password);
        passwordView.getTitleView().setText(R.string.trans_pwd);
        passwordView.setPasswrodInputType();
        passwordView.getTextView().addTextChangedListener(this);
        submitButton = (Button) view.findViewById(R.id.buttonSubmit);
        textView  = (TextView)view.findViewById(R.id.textView);
        textView.setText(hint);
        passwordView.getTextView().requestFocus();
        ClickDebouncer.onClick(submitButton,this);
        return view;
    }

    ValueCallback<String> callback;

    /**
     * Must be called before the user can submit, because onClick calls callback without a null
     * check.
     */
    public void setCallback(ValueCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, deleting the field back to length 0 disables submit again.
        submitButton.setEnabled(s.length() > 0);
    }

    @Override
    public void onClick(View v) {
        String password = passwordView.getTextView().getText().toString();
        String ret = DisplayUtils
                .encryptPassword(User.getUser().account,
                        password);

        this.callback.onDone(ret);
    }
}
