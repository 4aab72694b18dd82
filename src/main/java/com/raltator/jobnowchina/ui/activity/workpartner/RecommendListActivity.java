/*
 * Shows recommendations inside a chat conversation given as the "item" extra. Employer users see
 * recommended persons parsed from locally stored custom messages, while person users get a
 * recommended job list from the server once the window attaches. The right title button opens
 * recommendation settings for a result, which either empties the list (999) or updates the
 * do-not-disturb flag (112).
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.RecommendAdapter;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.imkit.IMConversation;
import com.raltator.jobnowchina.model.CustomMessage;
import com.raltator.jobnowchina.model.MessageListItem;
import com.raltator.jobnowchina.model.RecomendPerson;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RecommendListActivity extends BaseActivity {

	RecommendAdapter mAdapter;
	private ListView mList;

	private MessageListItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_list);
		setTitle(R.string.recomand_account);
		init();
	}

	private void init() {
		item = (MessageListItem) getIntent().getSerializableExtra("item");
		IMConversation conv = IMConversation.openC2C(item.getToAccount());
		// Opening the screen marks every message in this conversation read.
		conv.markAllRead();
		mList = (ListView) getView(R.id.listView);

		loadDataFromDB();
	}

	private void loadDataFromDB() {
		try {
			// Employe和Employer的 推荐不同操作
			List<CustomMessage> messages = null;
			List<Object> person = new ArrayList<Object>();
			boolean isPerson = User.getUser().isPerson();

			if (!isPerson) {
				// The query runs only when isPerson is false, so the customType argument always
				// evaluates to "2", and the inner isPerson check always passes.
				messages = DB
						.findAllWithWhereOrder(
								" time desc ",
								CustomMessage.class,
								new String[] { " userId = ? and customType = ? ",
										String.valueOf(User.getUser().getCurUid()), isPerson ? "1" : "2" });
				for (CustomMessage msg : messages) {
					if (!isPerson) {
						List<RecomendPerson> recomendPerson = JSON.parseArray(msg.getContent(),
								RecomendPerson.class);
						// Each message adds its whole parsed list as one element, so person holds
						// lists rather than single RecomendPerson objects.
						person.add(recomendPerson);
						for (RecomendPerson item : recomendPerson) {
							// Each parsed person is stamped with its message's time; the "time
							// desc" order puts the newest messages first.
							item.setTime(msg.getTime());
						}
					}
				}
			}

			// For person users the adapter starts empty and is filled later by getJobList.
			mAdapter = new RecommendAdapter<RecomendPerson>(this, isPerson);
			mAdapter.add(person);
			mList.setAdapter(mAdapter);
		} catch (Exception e) {
			// A database or JSON error is logged, and the list is left without an adapter.
			Logger.error("", e.getMessage());
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Only person users fetch jobs, and the request starts after onCreate has built the
		// adapter.
		if (User.getUser().isPerson()) {
			getJobList();
		}
	}

	private void getJobList() {

		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp();
		http.post("/job/recommendJobList", Resp.JobListResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
						hideLoading();
						try {
							if (response.success) {
								Resp.JobListResp resp = (Resp.JobListResp) response;
								// The returned jobs are appended to whatever the adapter already
								// holds, and reload then refreshes the rows.
								mAdapter.add(resp.jobs);
								mAdapter.reload();
							}
						} catch (Exception e) {
							Logger.error("", e.getMessage());
						}
					}
				});
	}

	@Override
	public void onRightButtonPressed() {

		// 跳转到 设置界面
		Intent intent = new Intent(this, RecommendSettingActivity.class);
		intent.putExtra("chatId", item.getChatId());
		intent.putExtra("peer", item.getToAccount());
		intent.putExtra("isNotDistrub", (item.getIsNoDisturb() == 1));
		startActivityForResult(intent, 112);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 999 empties the adapter, and 112 reads the new flag from data, defaulting to 0, so data
		// must be non-null in that case; other result codes are ignored.
		if (resultCode == 999) {
			mAdapter.removeAll();
			mAdapter.reload();
		} else if (resultCode == 112) {
			item.setIsNoDisturb(data.getIntExtra("isNotDistrub", 0));
		}
	}
}
