/*
 * Shows settings for one group chat, given as a MessageListItem under "item": do-not-disturb, a
 * job link, the announcement, members, reporting and clearing history. After the window attaches,
 * load fetches members from "/chat/members" and shows their count. While the screen is open, a
 * receiver copies any "announcement" broadcast into the item. On back, result 999 signals cleared
 * history; otherwise result 11 returns the item with any accepted changes.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.imkit.IMMessage;
import com.raltator.jobnowchina.imkit.ResultCallback;
import com.raltator.jobnowchina.model.MessageListItem;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.jobin.JobInDetailActivity;
import com.raltator.jobnowchina.ui.activity.postjob.JobManagerActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.Switcher;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupChatDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Chooses between the two result codes set in onBackPressed.
	 */
	private boolean isCleared;
	MessageListItem item;
	/**
	 * Holds only the do-not-disturb request, so each new toggle cancels one still in flight.
	 */
	JSHttp http;
	/**
	 * Null until load succeeds. Before then, a tap on the members row throws inside Arrays.asList,
	 * and the empty catch leaves the tap without effect.
	 */
	public Person[] list;
	BroadcastReceiver receiver;
	private Switcher switcher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);
		setTitle(R.string.chat_detail);
		item = (MessageListItem) getIntent().getSerializableExtra("item");
		switcher = (Switcher) getView(R.id.sw_distrub);
		// 1 means do-not-disturb is on, the same mapping setDistrub sends.
		switcher.setOn(item.getIsNoDisturb() == 1);
		getTextView(R.id.job_manager_text).setText(item.getTitle());
		
		IntentFilter filter = new IntentFilter("announcement");
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				try{
					item.setAnnouncement(intent.getStringExtra("announcement"));
				}catch(Exception e){}
				
			}
		};
		registerReceiver(receiver, filter);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Members are requested once the window attaches, not in onCreate.
		load();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.job_manager:
			// Users who do not own the group open the job's detail page; the owner opens the job
			// manager with needLoad set.
			if(item.getOwnerUid() != User.getUser().getCurUid()){
				Intent intent1 = new Intent(this,JobInDetailActivity.class);
				NetPartTimeJob job = new NetPartTimeJob();
				job.setTitle(item.getTitle());
				job.setJobId(item.getObjectId());
				intent1.putExtra("job", job);
				startActivity(intent1);
				break;
			}
			Intent intent = new Intent(this,JobManagerActivity.class);
			NetPartTimeJob job = new NetPartTimeJob();
			job.setTitle(item.getTitle());
			job.setJobId(item.getObjectId());
			intent.putExtra("job", job);
			intent.putExtra("needLoad", true);
			startActivity(intent);
			break;
		case R.id.illegal:
			Intent intent1 = new Intent(this,IllegalActivity.class);
			intent1.putExtra("chatId", item.getChatId());
			startActivity(intent1);
			break;
		case R.id.group_need_known://编辑群简介
			Intent intent3 = new Intent(this,GroupChatNoticeActivity.class);
			intent3.putExtra("jobId", item.getObjectId());
			intent3.putExtra("groupId", item.getGroupId());
			intent3.putExtra("announcement", item.getAnnouncement());
			Logger.error(" getOwnerUid ",""+item.getOwnerUid());
			Logger.error(" uid ",""+User.getUser().getCurUid());
			// The notice screen allows editing only when the current user owns the group.
			intent3.putExtra("canEdit", item.getOwnerUid() == User.getUser().getCurUid());
			startActivity(intent3);
			break;
		case R.id.sw_distrub:
			setDistrub();
			break;
		case R.id.clear_chat_list:
			showClearRecord();
			break;
		case R.id.group_member:
			try {
				Intent intent2 = new Intent(this,GroupMemberActivity.class);
				intent2.putExtra("persons", new ArrayList<Person>(Arrays.asList(list)));
				startActivity(intent2);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	private void showClearRecord(){
		final CommonDialog dialog = new CommonDialog(this,R.style.CommonDialogStyle);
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
	
	private void load(){
		JSHttp http = new JSHttp();
		http.putToBody("id", item.getGroupId());
		http.post("/chat/members", Resp.PersonListResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http,
							JSHttp.ApiResponse result) {
						try {
							Resp.PersonListResp response = (Resp.PersonListResp) result;
							if (response.success) {
								list = response.list;
								// The shown count is the length of the returned array.
								getTextView(R.id.group_member_x).setText(getString(R.string.group_member)+"("+response.list.length+")");
							}
						} catch (Exception e) {
							Logger.error("", e.getMessage());
						}
					}
				});
	}
	
	/**
	 * Deletes the local IMMessage rows for the current user and this peer, and the group's history
	 * in the IM store the chat reads; no server request is made.
	 */
	final void clearRecord(){
		// Deletes the stored IMMessage rows whose userId is the current user and whose peer is
		// this chat's toAccount.
		DB.deleteAllWithCondition(IMMessage.class, " userId = ? and peer = ? ",
				String.valueOf(User.getUser().getCurUid()), item.getToAccount());
		// The callback ignores its result, so the toast and the isCleared flag are set without
		// waiting for the store.
		item.getConversation().deleteAllLocalMessages(new ResultCallback<String>() {
			@Override
			public void onDone(String result, String error) {
			}
		});
		toast(R.string.cleared);
		isCleared = true;
	}
	@Override
	public void onBackPressed() {
		// 999 carries no data; 11 returns the item, whose announcement and do-not-disturb value
		// may have changed here.
		if(isCleared){
			setResult(999);
		}else{
			Intent intent = new Intent();
			intent.putExtra("item", item);
			setResult(11,intent);
		}
		super.onBackPressed();
	}

	private void setDistrub(){
		if(http != null){
			http.cancel();
		}
		http = new JSHttp();
		http.putToBody("id", item.getChatId());
		// Uses the switcher's state at the time of the click, 1 for on.
		final int i = switcher.getOn() ? 1:0;
		http.putToBody("doNotDisturb", i);
		http.post("/chat/doNotDisturb", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
			
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse result) {
				try {
					if(result.success){
						// The item changes only after the server accepts the request, so the item
						// returned on back holds the last accepted value.
						item.setIsNoDisturb(i);
					}
				} catch (Exception e) {
					Logger.error("", e.getMessage());
				}
			}
		});
	}
}
