/*
 * Changes either the login password or the transaction password, chosen by the integer type extra.
 * A type of 1 selects the login password and any other value the transaction one;
 * ModifyPwdActivity passes 2 for the transaction password. The button handler checks the three
 * fields, then submit encrypts the old and new passwords with the user's account and posts them
 * along with the type. A successful change opens StateActivity in a success state, and a failure
 * shows the server's message.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;

public class ModifyLoginPwdActivity extends BaseActivity {
	EditText oldPwd;
	EditText newPwd;
	EditText newAginPwd;
	private Button submit;
	
	/**
	 * -1 marks a missing type extra; the same value is also sent as pwdType, so it has to be set
	 * before submit runs.
	 */
	int type=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_login_pwd);
		Bundle bundle=getIntent().getExtras();
		if(bundle==null){
			finish();
			return;
		}
		type=bundle.containsKey("type")?bundle.getInt("type"):-1;
		if(type==-1)
			finish();
		setTitle(type==1?getString(R.string.modify_login_password):getString(R.string.modify_transaction_password));
		oldPwd = (EditText) findViewById(R.id.old_password);
		newPwd = (EditText) findViewById(R.id.new_password);
		newAginPwd = (EditText) findViewById(R.id.new_agin_password);
		submit=(Button) findViewById(R.id.modify_login_Submit);
		submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String oldpwd=oldPwd.getText().toString();
				String newpwd=newPwd.getText().toString();
				String newaginpwd=newAginPwd.getText().toString();
				// The checks run in order and stop at the first failure: empty old password, empty
				// new password, empty repeat, mismatch, then a new password under six characters.
				// For example, "abc" typed into both new fields passes the match check but fails
				// the length check.
				if(TextUtils.isEmpty(oldpwd)){
					toast("请输入"+oldPwd.getHint().toString());
				}else if(TextUtils.isEmpty(newpwd)){
					toast("请输入"+newPwd.getHint().toString());
				}else if(TextUtils.isEmpty(newaginpwd)){
					toast("请输入"+newAginPwd.getHint().toString());
				}else if(!newpwd.equals(newaginpwd)){
					toast("两次输入的密码不匹配");
				}else if(newpwd.length()<6){
					toast(getString(R.string.login_password_tips));
				}else{
					submit(oldpwd, newpwd);
				}
			}});
	}
	/**
	 * 
	 * 方法作用：to submit 原始密码 与新密码
	 * 方法参数：@param oldpwd
	 * 方法参数：@param newPwd
	 * 返回类型：void
	 */
	void submit(String oldpwd,String newPwd){
		showLoading();
		JSHttp jsHttp = new JSHttp();
		Logger.debug("", "account="+User.getUser().account);
		// Both passwords are encrypted with the account read from User.getUser() at submit time.
		jsHttp.putToBody("oldPwd", DisplayUtils.encryptPassword(User.getUser().account, oldpwd));
		jsHttp.putToBody("newPwd",DisplayUtils.encryptPassword(User.getUser().account, newPwd));
		jsHttp.putToBody("pwdType", type);
		jsHttp.post("/user/modifyPwd", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
						hideLoading();
						if (response.success) {
							Intent intent = new Intent(ModifyLoginPwdActivity.this,StateActivity.class);
							intent.putExtra("title", type==1?getString(R.string.modify_login_password):getString(R.string.modify_transaction_password));
							intent.putExtra("state_des", "修改成功！");
							intent.putExtra("state", true);
							startActivity(intent);
						} else {
							toast(response.msg);
						}
					}
				});
	}

}
