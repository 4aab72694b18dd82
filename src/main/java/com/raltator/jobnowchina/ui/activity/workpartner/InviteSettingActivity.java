/*
 * Chat settings screen for a single conversation, started with the peer, the chat id and the
 * current do-not-disturb flag as extras. Each toggle of the switch posts its new state to the
 * server, and any earlier pending request is cancelled first. Clearing history asks for
 * confirmation, then deletes the stored custom messages and the peer's local messages. On back,
 * the caller gets code 999 if history was cleared; otherwise it gets code 112 with the switch
 * state as 1 or 0.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.imkit.IMConversation;
import com.raltator.jobnowchina.imkit.ResultCallback;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.CustomMessage;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.Switcher;
import com.raltator.jobnowchina.util.Logger;

public class InviteSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private Switcher switcher;
	/**
	 * Set by clearRecord and read by onBackPressed; once true, the switch state is no longer
	 * returned to the caller.
	 */
	private boolean isCleared;
	private String peer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_setting);
		switcher = (Switcher) getView(R.id.sw_distrub);
		switcher.setOn(getIntent().getBooleanExtra("isNotDistrub", false));
		// Names the conversation whose local messages clearRecord deletes.
		peer = getIntent().getStringExtra("peer");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionButton1:
			// Goes through onBackPressed so a result is always set before the screen closes.
			onBackPressed();
			break;
		case R.id.sw_distrub:
			setDistrub();
			break;
		case R.id.clear_view:
			showClearRecord();
			break;
		}
	}

	private void showClearRecord() {
		final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
		dialog.show();
		dialog.setMessage("确定清空聊天记录吗");
		dialog.setRight_btn("清空");
		// Left button only closes the dialog, so nothing is deleted.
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
				// The dialog is closed before the deletion runs.
				clearRecord();
			}
		});

	}

	final void clearRecord() {
		// Deletes every stored custom message of type "3" for the current user (not filtered by
		// peer), and the invitation conversation that InviteListActivity reads.
		DB.deleteAllWithCondition(CustomMessage.class, " userId = ? and customType = ? "
				, String.valueOf(User.getUser().getCurUid()) , "3");
		// The toast and the isCleared flag below are set straight after this call, without waiting
		// for onDone.
		IMConversation.openC2C(peer).deleteAllLocalMessages(new ResultCallback<String>() {
			@Override
			public void onDone(String result, String error) {
			}
		});
		toast(R.string.cleared);
		isCleared = true;
	}

	@Override
	public void onBackPressed() {
		if (isCleared) {
			// No data intent goes with this code.
			setResult(999);
		} else {
			Intent intent = new Intent();
			// Sent as an int, 1 for on and 0 for off, not as a boolean extra.
			intent.putExtra("isNotDistrub", switcher.getOn() ? 1 : 0);
			setResult(112, intent);
		}
		super.onBackPressed();
	}

	/**
	 * Holds the latest do-not-disturb request so that a later toggle can cancel it.
	 */
	JSHttp http;

	private void setDistrub() {
		if (http != null) {
			// Cancelling first means that after quick repeated toggles only the last state stays
			// in flight.
			http.cancel();
		}
		http = new JSHttp();
		// Falls back to 0 when the "chatId" extra is missing.
		http.putToBody("id", getIntent().getLongExtra("chatId", 0));
		// Reads the switch after the click, so this is the state the user just chose.
		http.putToBody("doNotDisturb", switcher.getOn() ? 1 : 0);
		http.post("/chat/doNotDisturb", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse c) {
						try {
							boolean success = c.success;
						} catch (Exception e) {
							Logger.error("", e.getMessage());
						}
					}
				});

	}

}
