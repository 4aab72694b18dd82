/*
 * Settings screen for one chat, received as a MessageListItem under "item". When attached to a
 * window it loads the jobs linking the current user and the peer, shows their count and opens a
 * job on tap. It also toggles do-not-disturb on the server, clears local messages after a confirm
 * dialog, and opens the report and interaction screens. On back it returns 999 if messages were
 * cleared, otherwise 11 with the item, whose do-not-disturb flag may have been updated.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.MixedListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.imkit.ResultCallback;
import com.raltator.jobnowchina.model.MessageListItem;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.Switcher;
import com.raltator.jobnowchina.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PersonChatDetailActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	MessageListItem item;
	/**
	 * Set once local messages are cleared; it switches the back result from 11 with data to 999
	 * with no data.
	 */
	boolean isCleared;
	private Switcher switcher;
	// 屏蔽连续点击 造成的 同一请求的 （重复）执行
	JSHttp http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_chat_detail);

		setTitle(R.string.chat_detail);
		listView = (ListView) getView(R.id.listView);
		listView.setOnItemClickListener(this);
		list = new ArrayList<Object>();
		interact_number = (TextView) getView(R.id.interact_number);
		// The counter starts at 0 until the server reply supplies jobCount.
		interact_number.setText(getString(R.string.interact_job_x, 0));
		item = (MessageListItem) getIntent().getSerializableExtra("item");
		switcher = (Switcher) getView(R.id.sw_distrub);
		// An isNoDisturb value of 1 shows the switch on; any other value shows it off.
		switcher.setOn(item.getIsNoDisturb() == 1);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The request runs from onAttachedToWindow, after onCreate has built the list and counter
		// views it writes to.
		load();
	}

	MixedListAdapter adapter;
	ListView listView;
	List<Object> list;
	TextView interact_number;

	private void load() {

		JSHttp http = new JSHttp();
		http.putToBody("employeeId", User.getUser().getCurUid());
		http.putToBody("employerId", item.getToUID());
		http.post("/job/getChatSetUp", Resp.NewJobPosRelListResp.class, new JSHttp.PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				try {
					Resp.NewJobPosRelListResp resp = (Resp.NewJobPosRelListResp) response;
					if (resp.success) {
						// Only a non-empty job list creates and attaches the adapter; an empty or
						// failed reply hides the list and leaves adapter null.
						if (resp.jobs.size() > 0) {
							// The count shown comes from resp.jobCount, not from jobs.size().
							interact_number.setText(getString(R.string.interact_job_x, resp.jobCount));
							for (NetPartTimeJob job : resp.jobs) {
								list.add(job);
							}
							adapter = new MixedListAdapter(PersonChatDetailActivity.this, list);
							listView.setAdapter(adapter);

						} else {
							listView.setVisibility(View.GONE);
						}
					} else {
						listView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Logger.error("", e.getMessage());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.sw_distrub:
			setDistrub();
			break;
		case R.id.clear_chat_list:
			showClearRecord();
			break;
		case R.id.illegal:
			intent = new Intent(this, IllegalActivity.class);
			intent.putExtra("chatId", item.getChatId());
			startActivity(intent);
			break;
		case R.id.interact_view:

			// 跳转到记录界面
			intent = new Intent(this, InteractJobListActivity.class);
			// The counter's displayed text becomes the next screen's title, so it carries the
			// formatted count.
			intent.putExtra("title", interact_number.getText().toString());
			intent.putExtra("toUID", item.getToUID());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showClearRecord() {

		final CommonDialog d = new CommonDialog(this, R.style.CommonDialogStyle);
		d.show();
		d.setMessage("确定清空聊天记录吗");
		d.setRight_btn("清空");
		d.setLeft_Ocl(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.setRight_Ocl(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				clearRecord();
			}
		});
	}

	final void clearRecord() {

		showLoading("清除中...");
		// onDone hides the loading view, shows the toast and sets isCleared whatever error value
		// it receives.
		item.getConversation().deleteAllLocalMessages(new ResultCallback<String>() {

			@Override
			public void onDone(String in, String error) {
				hideLoading();
				toast(R.string.cleared);
				isCleared = true;
			}
		});
	}

	@Override
	public void onBackPressed() {

		if (isCleared) {
			setResult(999);
		} else {
			Intent data = new Intent();
			data.putExtra("item", item);
			setResult(11, data);
		}
		super.onBackPressed();
	}

	private void setDistrub() {

		// Cancelling any in-flight toggle first leaves only the latest request running after rapid
		// taps.
		if (http != null) {
			http.cancel();
		}
		http = new JSHttp();
		http.putToBody("id", item.getChatId());
		// The switch is read at click time, so true sends 1; item is updated to that value only on
		// a successful reply, and onBackPressed returns the last confirmed setting.
		final int on = switcher.getOn() ? 1 : 0;
		http.putToBody("doNotDisturb", on);
		http.post("/chat/doNotDisturb", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				try {
					if (response.success) {
						item.setIsNoDisturb(on);
					}
				} catch (Exception e) {
					Logger.error("", e.getMessage());
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// This local item shadows the field, and the position is used directly as the adapter
		// index with no header offset.
		NetPartTimeJob item = (NetPartTimeJob) adapter.getItem(position);
		Intent intent = new Intent(this, QuickJobDetailActivity.class);
		intent.putExtra("jobId", item.id);
		startActivity(intent);
	}
}
