package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.InviteListAdapter;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.imkit.IMConversation;
import com.raltator.jobnowchina.imkit.IMMessage;
import com.raltator.jobnowchina.imkit.ResultCallback;
import com.raltator.jobnowchina.model.InviteJob;
import com.raltator.jobnowchina.model.MessageListItem;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists job invites stored as messages in a one-to-one conversation with the peer from the "item"
 * extra. Tapping an invite offers agree, refuse or view details.
 */
public class InviteListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	public static final int ACTION_AGREE = 1;
	public static final int ACTION_REFUSE = 2;
	public static final int ACTION_DETAIL = 3;
	InviteListAdapter mAdapter;
	ListView mList;
	private MessageListItem item;

	private IMConversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_list);
		setTitle(R.string.invite);
		init();
	}

	private void init() {
		// The "item" extra is required. init() dereferences it straight away.
		item = (MessageListItem) getIntent().getSerializableExtra("item");
		conversation = IMConversation.openC2C(item.getToAccount());
		// Opening this screen marks every message in the conversation as read.
		conversation.markAllRead();
		mList = (ListView) getView(R.id.listView);
		mList.setOnItemClickListener(this);
		loadDataFromDB();
	}

	/**
	 * Reads up to 2000 local messages and turns each into an InviteJob.
	 */
	private void loadDataFromDB() {
		try {
			conversation.getLocalMessages(2000, null,
					new ResultCallback<List<IMMessage>>() {
						@Override
						public void onDone(List<IMMessage> list, String message) {
							// A null result leaves no adapter set, so the list stays empty.
							if (list != null) {
								list.size();
								InviteJob recommend;
								List<InviteJob> jobList = new ArrayList<InviteJob>();
								// Each message body must be JSON with an "invite" object holding
								// "id" and a nested "job" object. With fastjson, a missing numeric
								// key reads as 0.
								for (IMMessage m : list) {
									recommend = new InviteJob();
									JSONObject obj = JSON.parseObject(
											m.getContent()).getJSONObject(
											"invite");
									// The invite id is what agree and refuse send. The job id is
									// used only to open the detail screen.
									recommend.setInviteId(obj.getLongValue("id"));
									recommend.setTime(m.getCreatTime());
									obj = obj.getJSONObject("job");
									recommend.setId(obj.getLongValue("id"));
									recommend.setTitle(obj.getString("title"));
									recommend.setSalary(obj.getDoubleValue("salary"));
									recommend.setTypeName(obj.getString("typeName"));
									jobList.add(recommend);
								}
								// A fresh adapter is built from the whole message list on every
								// load.
								mAdapter = new InviteListAdapter<InviteJob>(
										InviteListActivity.this);
								mAdapter.add(jobList);
								mList.setAdapter(mAdapter);
							}
						}
					});
		} catch (Exception e) {
			Logger.error("", e.getMessage());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final InviteJob item = (InviteJob) mAdapter.getItem(position);
		String[] strAry = new String[] { getString(R.string.agree),
				getString(R.string.refuse), getString(R.string.look_detail) };
		final ActionSheetDialog dialog = new ActionSheetDialog(this, strAry,
				null);
		dialog.titleTextSize_SP(14.5f).isTitleShow(false).show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// Positions follow strAry order: 0 agree, 1 refuse, 2 details.
				switch (position) {
				case 0:
					agree(item.getInviteId());
					break;
				case 1:
					refuse(item.getInviteId());
					break;
				case 2:
					Intent intent = new Intent(InviteListActivity.this,
							QuickJobDetailActivity.class);
					intent.putExtra("jobId", item.getId());
					// Opens the detail screen with CAN_APPLY set to true. The interact list opens
					// the same screen without it.
					intent.putExtra("CAN_APPLY", true);
					startActivity(intent);
					break;
				default:
					break;
				}

			}
		});
	}

	final void agree(final long inviteId) {
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp();
		// The endpoint takes a list of ids, so the single invite is sent as a one-element array.
		http.putToBody("inviteIdList", new long[] { inviteId });
		http.post("/job/invite/agreeInvites", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse c) {
						try {
							// The spinner is hidden before the cast, so it clears even if the cast
							// throws.
							hideLoading();
							Resp.SimpleResp resp = (Resp.SimpleResp) c;
							if (resp.success) {
								// The list is not reloaded after agreeing or refusing.
								toast("同意成功！");
							} else {
								toast(resp.msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	final void refuse(final long inviteId) {
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp();
		http.putToBody("inviteIdList", new long[] { inviteId });
		http.post("/job/invite/rejectInvited", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse c) {
						try {
							hideLoading();
							Resp.SimpleResp resp = (Resp.SimpleResp) c;
							if (resp.success) {
								toast("拒绝成功！");
							} else {
								toast(resp.msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onRightButtonPressed() {
		Intent intent = new Intent(this, InviteSettingActivity.class);
		// The settings screen gets the chat id, the peer and the current do-not-disturb state as a
		// boolean. Request code 112.
		intent.putExtra("chatId", item.getChatId());
		intent.putExtra("peer", item.getToAccount());
		intent.putExtra("isNotDistrub", item.getIsNoDisturb() == 1);
		startActivityForResult(intent, 112);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 999: records were cleared; 112: do-not-disturb flag returned
		if (resultCode == 999) {
			// Drops the displayed rows once the settings screen reports the records were cleared.
			mAdapter.removeAll();
			mAdapter.reload();
		} else if (resultCode == 112) {
			// The flag comes back as an int, 0 or 1, under the same key it was sent with as a
			// boolean.
			item.setIsNoDisturb(data.getIntExtra("isNotDistrub", 0));
		}
	}

}
