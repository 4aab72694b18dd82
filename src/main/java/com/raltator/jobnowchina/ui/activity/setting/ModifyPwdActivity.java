/*
 * Hub for password management with three entries: change the login password, change the
 * transaction password and recover the transaction password. The login entry always opens
 * ModifyLoginPwdActivity with type 1. The two transaction entries branch on whether the user has
 * set a transaction password. If so, they open the change screen (type 2) or the recovery screen;
 * otherwise checkAuth has to pass before a tip is shown and SetTransPwdActivity opens.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthIntroActivity;
import com.raltator.jobnowchina.ui.activity.wallet.SetTransPwdActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify_password);
		findViewById(R.id.modify_login_password).setOnClickListener(this);
		findViewById(R.id.modify_transaction_password).setOnClickListener(this);
		findViewById(R.id.find_transaction_password).setOnClickListener(this);

		setTitle(getString(R.string.title_password_manager));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_login_password:
			Intent intent=new Intent(this,ModifyLoginPwdActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.modify_transaction_password:
			// Reads the flag from the shared User object at click time.
			if (User.getUser().hasSetTransactionPwd) {
				startActivity(new Intent(this, ModifyLoginPwdActivity.class).putExtra("type", 2));
			} else {
				// Without real-name auth, checkAuth shows its alert and no other screen opens, so
				// the user has to finish auth first.
				if(checkAuth()){
					toast(getString(R.string.trade_tips));
					startActivity(new Intent(this, SetTransPwdActivity.class));
				}
				
			}
			break;
		case R.id.find_transaction_password:
			if (User.getUser().hasSetTransactionPwd) {
				startActivity(new Intent(this, TrantPasswordActivity.class));
			} else {
				if(checkAuth()){
					toast(getString(R.string.trade_tips));
					startActivity(new Intent(this, SetTransPwdActivity.class));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false and opens an alert when the auth status is NONE; the alert's left button opens
	 * AuthIntroActivity. Any other status returns true with no dialog.
	 */
	protected boolean checkAuth() {
		boolean auth = true;
		if (User.getUser().getAuthStatus() == User.AuthStatus.NONE) {// 未进行实名认证
			auth = false;
			final CommonDialog dialog = showAlert(R.string.alert_auth_title);
			dialog.setLeft_Ocl(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(ModifyPwdActivity.this, AuthIntroActivity.class));
					dialog.cancel();
				}
			});
		}
		return auth;
	}

	/**
	 * Shows a two-button dialog with the given message. The red left button gets no handler here
	 * and is left for the caller to set, while the right cancel button dismisses the dialog.
	 * Returning the dialog is what lets checkAuth attach the left action.
	 */
	private CommonDialog showAlert(int msg) {
		final CommonDialog cdialog = new CommonDialog(ModifyPwdActivity.this,
				R.style.CommonDialogStyle);
		cdialog.show();
		cdialog.setMessage(msg);
		cdialog.setLeft_btn(R.string.alert_left_str);
		cdialog.setLeft_color(R.color.common_red);
		cdialog.setRight_btn(R.string.cancel);
		cdialog.setRight_Ocl(new View.OnClickListener() {// 实名认证弹窗右边按钮"取消"
					public void onClick(View v) {
						cdialog.cancel();
					}
				});

		return cdialog;
	}
}
