/*
 * First step of recovering the transaction password. It shows the signed-in user's verified name
 * read-only and collects an ID number. The number is checked locally, then the server is asked
 * whether the name and number match. On a match SetTransPwdActivity opens for the next step;
 * otherwise the server's message is shown.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.AccountValidator;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.wallet.SetTransPwdActivity;
import com.raltator.jobnowchina.ui.widget.ListCellEditView;

/**
 * 找回交易密码 1,身份信息输入界面
 */
public class TrantPasswordActivity extends BaseActivity implements
		TextWatcher, android.view.View.OnClickListener {

	/**
	 * Read-only field filled from User.authedName.
	 */
	ListCellEditView cardHolderCellEditView;

	/**
	 * Editable ID number field; only changes to this field re-run checkInput.
	 */
	ListCellEditView cellEditView;

	Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transpwd);
		setTitle(getString(R.string.find_transaction_password));

		initView();
	}

	/**
	 * Until the first edit in the ID field, the next button keeps whatever enabled state the
	 * layout gives it.
	 */
	private void initView() {
		User user = User.getUser();

		cardHolderCellEditView = (ListCellEditView) getView(R.id.cardHolder);
		cardHolderCellEditView.getTextView().setEnabled(false);
		cardHolderCellEditView.getTextView().setText(user.authedName);

		cellEditView = (ListCellEditView) getView(R.id.amount);

		confirm = (Button) getView(R.id.next);
		confirm.setOnClickListener(this);

		cellEditView.getTextView().addTextChangedListener(this);
		// A plain text input type lets non-digit characters be typed into the ID field.
		cellEditView.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable arg0) {
		checkInput();
	}

	/**
	 * The button is enabled only when both fields are non-empty. The name field is disabled, so if
	 * authedName is empty the button never enables.
	 */
	protected void checkInput() {
		boolean enable = true;
		if (cellEditView.getTextView().length() <= 0
				|| cardHolderCellEditView.getTextView().length() <= 0) {
			enable = false;
		}

		confirm.setEnabled(enable);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next) {

			// The format check runs before any request. An invalid number shows a toast and sends
			// nothing.
			if (!AccountValidator.isValidIdNumber(cellEditView.getTextView()
					.getText().toString())) {
				toast(getString(R.string.input_card_pls4));
				return;
			}

			// Both values go to the server, which decides whether they belong together.
			JSHttp http = new JSHttp();
			http.putToBody("authName", cardHolderCellEditView.getTextView()
					.getText().toString());
			http.putToBody("idNumber", cellEditView.getTextView().getText()
					.toString());
			http.post("/user/checkIDNumber", Resp.SimpleResp.class,
					new JSHttp.PostResponseListener() {

						@Override
						public void onPostResponse(JSHttp http,
								JSHttp.ApiResponse response) {
							// On success the next screen opens while this one stays on the stack.
							// On failure the server's msg is shown as a toast.
							hideLoading();

							if (response.success) {
								startActivity(new Intent(
										TrantPasswordActivity.this,
										SetTransPwdActivity.class));
							} else {
								toast(response.msg);
							}
						}
					});

		}
	}
}
