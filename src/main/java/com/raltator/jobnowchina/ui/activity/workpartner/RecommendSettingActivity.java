/*
 * Holds the settings for one chat: a do-not-disturb switch seeded from the "isNotDistrub" extra
 * and a clear-history action for the conversation with the "peer" extra. Toggling the switch posts
 * its new state for the "chatId" extra, and clearing deletes local messages after a confirmation
 * dialog. On back the caller gets 999 if history was cleared, otherwise 112 with the switch state
 * as 1 or 0.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.imkit.IMMessage;
import com.raltator.jobnowchina.model.CustomMessage;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.Switcher;
import com.raltator.jobnowchina.util.Logger;

public class RecommendSettingActivity extends BaseActivity implements View.OnClickListener{
	
	private Switcher switcher;
	/**
	 * Set by clearRecord; once true, back returns 999 without the switch state.
	 */
	private boolean isCleared;
	/**
	 * Kept so a new toggle can cancel the request still pending from the previous one.
	 */
	JSHttp http;
	private String peer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_setting);
		switcher = (Switcher)getView(R.id.sw_distrub);
		switcher.setOn(getIntent().getBooleanExtra("isNotDistrub", false));
		peer = getIntent().getStringExtra("peer");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionButton1:
			onBackPressed();
			break;
		case R.id.clear_view:
			showClearRecord();
			break;
		case R.id.sw_distrub:
			setDistrub();
			break;
		}
	}
	
	private void showClearRecord(){
		
		final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
		dialog.show();
		dialog.setMessage("确定清空聊天记录吗");
		dialog.setRight_btn("清空");
		dialog.setLeft_Ocl(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRight_Ocl(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				clearRecord();
			}
		});
	}
	
	final void clearRecord(){
		boolean person = User.getUser().isPerson();
		// Custom messages of type "1" are removed for person users and "2" otherwise; both
		// deletions are limited to the current user's uid.
		DB.deleteAllWithCondition(CustomMessage.class, " userId = ? and customType = ? ", String.valueOf(User.getUser().getCurUid()),
				person?"1":"2");
		DB.deleteAllWithCondition(IMMessage.class, " userId = ? and peer = ? ", String.valueOf(User.getUser().getCurUid()),
				peer);
		toast(R.string.cleared);
		isCleared = true;
	}
	
	@Override
	public void onBackPressed() {
		if(isCleared){
			this.setResult(999);
		}else{
			Intent intent = new Intent();
			intent.putExtra("isNotDistrub", switcher.getOn()?1:0);
			this.setResult(112,intent);
		}
		super.onBackPressed();
	}
	
	private void setDistrub(){
		// Cancelling first leaves only the latest toggle's request in flight.
		if(http != null){
			http.cancel();
		}
		http = new JSHttp();
		// A missing chatId extra is sent as 0.
		http.putToBody("id",this.getIntent().getLongExtra("chatId", 0));
		http.putToBody("doNotDisturb", switcher.getOn()?1:0);
		http.post("/chat/doNotDisturb", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
			
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				try{
					if(response.success){
						
					}
				}catch(Exception e){
					Logger.error("", e.getMessage());
				}
			}
		});
	}
	
}
