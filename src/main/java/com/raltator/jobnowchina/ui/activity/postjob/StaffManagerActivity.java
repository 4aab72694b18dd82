package com.raltator.jobnowchina.ui.activity.postjob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.JobManagerPerson;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.PayParam;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.Html5Activity;
import com.raltator.jobnowchina.ui.activity.common.PayActivity;
import com.raltator.jobnowchina.ui.activity.jobin.EvaActivity;
import com.raltator.jobnowchina.ui.activity.jobin.FillinActivity;
import com.raltator.jobnowchina.ui.activity.resume.MyResumeActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.ChatActivity;
import com.raltator.jobnowchina.ui.widget.BatchPayDialog;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.StateView;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.DialogMenuItem;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工管理
 */

public class StaffManagerActivity extends BaseActivity implements View.OnClickListener, BatchPayDialog.PayCallback {

	/**
	 * Menu item ids, matched against DialogMenuItem.id in onRightButtonPressed.
	 */
	public static final int ADD_LIB = 1;
	public static final int FORCE_PAY = 2;
	public static final int FORCED_EXIT_ID = 3;
	public static final int CONFIRM_REFUSE = 4;

	/**
	 * Server action keys that go to the title-bar menu instead of the button row.
	 */
	private static final String PAY = "compulsory_settlement";
	private static final String LIB = "join_talent_pool";
	private static final String FORCED_EXIT = "forced_exit";

	JobManagerPerson person;
	StateView stateView;
	private long jobId;

	private TextView state1, state2, state3, state4;

	private int status;

	private JSHttp http;
	private List<String> extMenus = new ArrayList<String>();

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each message moves stateView forward from its current state, by 1, 2, 3, 4 or 3
			// steps for messages 0 to 4. Sending the same message twice moves it further. Each
			// case then re-applies the drawable list and redraws.
			switch (msg.what) {
			case 0:// 同意
				stateView.nextState();
				stateView.setDataSource(stateView.getStateDrawableList());
				stateView.refresh();
				break;
			case 1:// 拒绝
				stateView.nextState();
				stateView.nextState();
				stateView.setDataSource(stateView.getStateDrawableList());
				stateView.refresh();
				break;
			case 2:// 支付
				stateView.nextState();
				stateView.nextState();
				stateView.nextState();
				stateView.setDataSource(stateView.getStateDrawableList());
				stateView.refresh();
				break;
			case 3:// 强制退出
				stateView.nextState();
				stateView.nextState();
				stateView.nextState();
				stateView.nextState();
				stateView.setDataSource(stateView.getStateDrawableList());
				stateView.refresh();
				break;
			case 4:// 点击拒绝
				stateView.nextState();
				stateView.nextState();
				stateView.nextState();
				stateView.setDataSource(stateView.getStateDrawableList());
				stateView.refresh();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_manager);
		// The person extra is required. setTitle reads it before any null check.
		person = (JobManagerPerson) getIntent().getSerializableExtra("person");
		setTitle(person.name);
		// A missing extra gives a jobId of 0, which is then sent as is in every request.
		jobId = getIntent().getLongExtra("jobId", 0);
		status = getIntent().getIntExtra("status", 0);
		init();
		switchAction();
		refreshItem();
	}

	private void init() {
		int w = DisplayUtils.getScreenSize(this)[0] / 4;
		stateView = (StateView) findViewById(R.id.stateview);
		state1 = (TextView) findViewById(R.id.tv_state1);
		// This tag matches no case in onClick, so tapping tv_state1 does nothing until
		// refreshAction gives it an action and re-tags it.
		state1.setTag(R.string.discus_group);
		state2 = (TextView) findViewById(R.id.tv_state2);
		state3 = (TextView) findViewById(R.id.tv_state3);
		state4 = (TextView) findViewById(R.id.tv_state4);

		state1.setOnClickListener(this);
		state2.setOnClickListener(this);
		state3.setOnClickListener(this);
		state4.setOnClickListener(this);

		URLImageView avatar = (URLImageView) getView(R.id.avatar);
		TextView name = (TextView) getView(R.id.name);
		TextView gender = (TextView) getView(R.id.gender);
		TextView age = (TextView) getView(R.id.age);

		if (null != person) {
			avatar.setUrlString(person.avatar);
			name.setText(person.name);
			gender.setText(person.gender);
			age.setText(getString(R.string.x_age, person.age));
		}
	}

	/**
	 * The history is reloaded each time the window attaches. Only a successful response replaces
	 * the state data source.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		load();
	}

	final void load() {
		JSHttp http = createJSHttp();
		http.putToBody("jobId", jobId);
		http.putToBody("employeeId", person.uid);
		http.post("/job/queryHistoryRecord",
				Resp.JobStatetResp.class, new JSHttp.PostResponseListener() {
					public void onPostResponse(JSHttp jsHttp,
							JSHttp.ApiResponse resp_) {
						try {
							Resp.JobStatetResp resp = (Resp.JobStatetResp) resp_;
							if (resp.success) {
								// Failures leave the current states unchanged.
								stateView.setDataSource(resp.jobState);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				});
	}

	final void addToTalentPool() {
		showLoading(getString(R.string.loading));
		JSHttp http = createJSHttp();
		http.putToBody("systemId", person.uid);
		http.post("/job/talentPool/addToTalentPool",
				Resp.SimpleResp.class, new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp jsHttp,
							JSHttp.ApiResponse response) {
						try {
							hideLoading();
							Resp.SimpleResp resp = (Resp.SimpleResp) response;
							if (resp.success) {
								refreshItem();
								toast(R.string.added_to_talentpool);
							} else {
								toast(resp.msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

	}

	private void switchAction() {
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() == null)
			return;
		// The tag is the string resource id that showActionButton stores as an Integer, so the
		// case labels are resource ids. A view whose tag matches no case does nothing.
		switch (Integer.valueOf(v.getTag().toString())) {
		case R.string.dialogue:// 咨询
			chat();
			break;

		case R.string.refuse:// 是否拒绝
			showRefuseeConfirmDialog();
			break;

		case R.string.agree:// 同意
			showAgreeConfirmDialog();
			break;

		case R.string.action_resume:// 简历
			lookReumse();
			break;

		case R.string.reject:// 答复
			reject();
			break;

		case R.string.jiesuan:// 结算
			// If an escrow deposit exists, the amount is fetched and the password dialog is shown.
			// Otherwise payment goes through PayActivity. The same branch appears in
			// onRightButtonPressed.
			long depositId = getIntent().getLongExtra("depositId", 0);
			Logger.debug("", "depositId=" + depositId);
			if (depositId > 0) {
				getPayInfo();
			} else {
				payMode();
			}
			break;

		case R.string.comment:// 点评
			comment();
			break;

		case R.string.consultation:// 点击咨询
			Html5Activity.Params params = new Html5Activity.Params();
			params.url = Constant.URL_JOB_FAQ_PAGE;
			params.title = getString(R.string.zixun);
			params.extraParams.put("jobId", String.valueOf(jobId));
			params.extraParams.put("mode", "1");
			Intent i = new Intent(StaffManagerActivity.this, Html5Activity.class);
			i.putExtra("Params", params);
			startActivity(i);
			break;
		}
	}

	// 是否同意申请
	private void showAgreeConfirmDialog() {
		String operations[] = { getString(R.string.confirm) };
		final ActionSheetDialog dialog = new ActionSheetDialog(this, operations,
				null);
		dialog.title(getString(R.string.if_agree_apply)).titleTextSize_SP(14.5f)
				.show();

		dialog.setOnOperItemClickL(new OnOperItemClickL() {

			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				if (position == 0) {// 确认
					agree();
				}
			}

		});
	}

	// 是否拒绝申请
	private void showRefuseeConfirmDialog() {
		String operations[] = { getString(R.string.confirm) };
		final ActionSheetDialog dialog = new ActionSheetDialog(this, operations,
				null);
		dialog.title(getString(R.string.if_refuse_apply)).titleTextSize_SP(14.5f)
				.show();

		dialog.setOnOperItemClickL(new OnOperItemClickL() {

			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				if (position == 0) {// 确认

					refuse();
				}
			}

		});
	}

	@Override
	public void onRightButtonPressed() {
		final ArrayList<DialogMenuItem> list = new ArrayList<DialogMenuItem>();
		for (String item : extMenus) {
			if (item.equals(LIB)) {
				list.add(new DialogMenuItem(ADD_LIB, getString(R.string.add_lib)));
			} else if (item.equals(PAY)) {
				list.add(new DialogMenuItem(FORCE_PAY,
						getString(R.string.force_pay)));
			} else if (item.equals(FORCED_EXIT)) {
				list.add(new DialogMenuItem(FORCED_EXIT_ID,
						getString(R.string.force_exit)));
			}
		}
		final ActionSheetDialog dialog = new ActionSheetDialog(this, list, null);
		dialog.titleTextSize_SP(14.5f).isTitleShow(false).show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {

			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// The position indexes list, which was built in extMenus order, so the two must
				// stay in step.
				DialogMenuItem item = list.get(position);
				if (item.id == ADD_LIB) {
					addToTalentPool();
				} else if (item.id == FORCE_PAY) {
					long depositId = getIntent().getLongExtra("depositId", 0);
					Logger.debug("", "depositId=" + depositId);
					if (depositId > 0) {
						getPayInfo();
					} else {
						payMode();
					}

				} else if (item.id == FORCED_EXIT_ID) {
					showConfirmDialog();
				}
			}
		});
	}

	final void forceExit() {
		showLoading(getString(R.string.loading));
		JSHttp http = createJSHttp();
		http.putToBody("jobId", jobId);
		http.putToBody("taskId", person.taskId);
		http.post("/job/task/forceExit", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp jsHttp,
							JSHttp.ApiResponse response) {
						try {
							hideLoading();
							Resp.SimpleResp resp = (Resp.SimpleResp) response;
							if (resp.success) {
								refreshItem();
								toast("强制退出成功");
								// setResult must come before onBackPressed, or the caller sees no
								// result.
								setResult(Activity.RESULT_OK);
								onBackPressed();
							} else {
								toast(resp.msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	final void showConfirmDialog() {
		final CommonDialog dialog = new CommonDialog(this,
				R.style.CommonDialogStyle);
		dialog.show();
		// The dialog asks the employer to confirm forcing this employee out by name.
		dialog.setTip("确定强制退出员工（" + person.name + "）?");
		dialog.setRight_Ocl(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				forceExit();
			}
		});
	}

	final void showPayDialog(int mode, String amount) {
		BatchPayDialog dlg = new BatchPayDialog(this, mode, amount);
		dlg.setPayCallback(this);
		dlg.show();
	}

	@Override
	public void payCallBack(String account) {
		// An empty password sends no request.
		if (!TextUtils.isEmpty(account)) {
			pay(account);
		}
	}

	final void payMode() {
		Intent itent = new Intent(this, PayActivity.class);
		PayParam payParam = new PayParam();
		payParam.setJobId(jobId);
		// Pays for exactly one employee. The request code 405 is handled in onActivityResult.
		payParam.setNumber(1);
		payParam.setIds(String.valueOf(person.uid));
		payParam.setPayType("PAYFOR");
		itent.putExtra("PayParam", payParam);
		startActivityForResult(itent, 405);
	}

	void getPayInfo() {
		showLoading();
		JSHttp http = new JSHttp(this);
		http.putToBody("jobId", this.jobId);
		// Asks for the total for one person on this job.
		http.putToBody("number", 1);
		http.post("/job/getTotalAmount", Resp.PayResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp jsHttp,
							JSHttp.ApiResponse resp_) {
						hideLoading();
						if (resp_.success) {
							Resp.PayResp resp = (com.raltator.jobnowchina.model.Resp.PayResp) resp_;
							// Mode 1 opens BatchPayDialog with the fetched amount. The dialog
							// reports back through payCallBack.
							showPayDialog(1, String.valueOf(resp.transAmount));
						} else
							toast(resp_.msg);
					}
				});
	}

	private void pay(String pwd) {// 付款
		showLoading(getString(R.string.loading));
		JSHttp http = createJSHttp();
		http.putToBody("employeeIds", String.valueOf(person.uid));
		Logger.debug("", "account=" + User.getUser().account);
		// The password is sent only after encryptPassword combines it with the account. The raw
		// value never goes into the body.
		http.putToBody("tradePassword",
				DisplayUtils.encryptPassword(User.getUser().account, pwd));
		http.putToBody("jobId", jobId);
		http.post("/job/fund/payForJob", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp jsHttp,
							JSHttp.ApiResponse response) {
						try {
							hideLoading();
							Resp.SimpleResp resp = (Resp.SimpleResp) response;
							if (resp.success) {
								toast(R.string.payed_success);
								// The state advances before the refresh and the exit. setResult
								// comes before onBackPressed so the caller receives RESULT_OK.
								handler.sendEmptyMessage(2);
								refreshItem();
								setResult(Activity.RESULT_OK);
								onBackPressed();
							} else {
								toast(resp.msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void reject() {// 拒绝
		Intent itent = new Intent(this, FillinActivity.class);
		itent.putExtra("title", getString(R.string.reject));
		itent.putExtra("targetEmployeeId", person.uid);

		NetPartTimeJob job = new NetPartTimeJob();
		job.setJobId(this.jobId);
		job.setTaskId(person.taskId);
		itent.putExtra("job", job);

		// 905 is answered in onActivityResult.
		startActivityForResult(itent, 905);
	}

	final void refuse() {// 拒绝申请
		// The http field is shared by refuse and agree. Starting either one cancels the other's
		// pending request, so only the latest one answers. Other requests use local instances and
		// are never cancelled.
		if (http != null)
			http.cancel();
		http = createJSHttp();
		http.putToBody("jobId", jobId);
		// One uid is sent through the batch endpoint.
		http.putToBody("systemIds", person.uid);
		http.post("/job/apply/batchReject", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp jsHttp,
							JSHttp.ApiResponse response) {
						try {
							Resp.SimpleResp resp = (Resp.SimpleResp) response;
							if (resp.success) {
								handler.sendEmptyMessage(1);
								refreshItem();
								setResult(Activity.RESULT_OK);
							} else {
								toast(resp.msg);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	final void agree() {// 同意
		if (http != null)
			http.cancel();

		showLoading(getString(R.string.loading));
		http = createJSHttp();
		http.putToBody("jobId", jobId);
		http.putToBody("systemIds", person.uid);
		http.post("/job/apply/batchApprove", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp jsHttp,
							JSHttp.ApiResponse response) {
						try {
							hideLoading();
							Resp.SimpleResp resp = (Resp.SimpleResp) response;
							if (resp.success) {
								handler.sendEmptyMessage(0);
								refreshItem();
								setResult(Activity.RESULT_OK);
							} else {
								toast(resp.msg);
							}
						} catch (Exception e) {
						}
					}
				});

	}

	private void comment() {// 点评
		Intent itent = new Intent(this, EvaActivity.class);
		itent.putExtra("type", 12);
		itent.putExtra("jobId", jobId);
		itent.putExtra("taskId", person.taskId);
		itent.putExtra("targetUid", person.uid);
		itent.putExtra("commentSrc", 2);
		// 906 is answered in onActivityResult.
		startActivityForResult(itent, 906);
	}

	private void lookReumse() {// 查看简历
		Intent itent = new Intent(this, MyResumeActivity.class);
		itent.putExtra("uid", person.uid);
		startActivity(itent);
	}

	private void chat() {// 数据咨询
		showLoading(getString(R.string.loading));
		JSHttp http = createJSHttp();
		http.putToBody("id", person.uid);
		http.putToBody("accountType", 1);
		http.post("/chat/chat", Resp.ChatResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp jsHttp,
							JSHttp.ApiResponse response) {
						hideLoading();
						if (response.success) {
							Resp.ChatResp resp = (Resp.ChatResp) response;
							Intent itent = new Intent(StaffManagerActivity.this,
									ChatActivity.class);
							itent.putExtra("MessageListItem", resp.chatItem);
							itent.putExtra("avatar", person.avatar);
							startActivity(itent);
						} else {
							toast(response.msg);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child activities change nothing.
		if (resultCode != Activity.RESULT_OK)
			return;
		// 906 is the comment flow from comment(). It advances 3 steps and closes this screen.
		if (requestCode == 906) {
			handler.sendEmptyMessage(4);
			setResult(Activity.RESULT_OK);
			onBackPressed();
		} else if (requestCode == 905) {
			handler.sendEmptyMessage(3);
			refreshItem();
			setResult(Activity.RESULT_OK);
		} else if (requestCode == 405) {
			toast("付款成功了");
			handler.sendEmptyMessage(2);
			setResult(Activity.RESULT_OK);
		}
	}

	final void refreshItem() {
		JSHttp http = createJSHttp();
		http.putToBody("jobId", jobId);
		// Filters the participant list of this job down to this employee.
		http.putToBody("status", 0);
		http.putToBody("employeeUid", person.uid);
		http.post("/job/queryParticipantList",
				Resp.JobManagerPersonListResp.class,
				new JSHttp.PostResponseListener() {
					public void onPostResponse(JSHttp jsHttp,
							JSHttp.ApiResponse resp_) {
						try {
							Resp.JobManagerPersonListResp resp = (Resp.JobManagerPersonListResp) resp_;
							// Only the first returned person is used. An empty or null list leaves
							// both the buttons and the menu untouched.
							if (resp.success) {
								if (resp.persons != null
										&& resp.persons.size() != 0)
								{
									// Keeps taskId current, because forceExit, reject and comment
									// all send person.taskId.
									person.taskId = resp.persons.get(0).taskId;
									//提供了operateAction由客户端决定按钮的显示逻辑
									refreshAction(resp.persons.get(0).operateAction);
								}
							}
						} catch (Exception e) {
						}
					}
				});
	}

	final void refreshAction(String action) {
		// Buttons and menu entries are reset first, so a shorter action list leaves nothing stale
		// behind.
		hideActionButtons();
		extMenus.clear();
		// With no actions, only tv_state1 can still be visible.
		if (TextUtils.isEmpty(action))
			return;

		reBuildExtMenu(action);

		ViewGroup vg = (ViewGroup) findViewById(R.id.action_layout);
		String[] actions = action.split(",");
		int i = 0;
		// Actions fill the children of action_layout strictly by position. The i-th entry in the
		// list goes to the i-th child. Entries beyond the child count are dropped. An unrecognised
		// entry, such as one of the menu keys, still uses up its slot, and that slot stays
		// invisible.
		for (String item : actions) {//左-> 右,严格按顺序显示
			if(i >= vg.getChildCount()) break;
			TextView tv = (TextView) vg.getChildAt(i);
			if (item.equalsIgnoreCase("resume")) {// 简历
				showActionButton(tv, R.string.action_resume, R.drawable.icon_big_resume);
			} else if (item.equalsIgnoreCase("consultation")) {// 聊天
				showActionButton(tv, R.string.dialogue, R.drawable.icon_big_zixun);
			} else if (item.equalsIgnoreCase("refuse")) {// 拒绝
				showActionButton(tv, R.string.refuse, R.drawable.icon_big_refuse);
			} else if (item.equalsIgnoreCase("agree")) {
				showActionButton(tv, R.string.agree, R.drawable.icon_big_agree);
			} else if (item.equalsIgnoreCase("reject")) {
				showActionButton(tv, R.string.reject, R.drawable.icon_big_reject);
			} else if (item.equalsIgnoreCase("settlement")) {
				showActionButton(tv, R.string.jiesuan, R.drawable.icon_big_pay);
			} else if (item.equalsIgnoreCase("evaluate")) {
				showActionButton(tv, R.string.comment, R.drawable.icon_big_comment);
			}
			i++;
		}
	}

	private void showActionButton(View view, int strId, int imgId) {
		// Setting both the tag and the text here keeps the label and the onClick handling
		// consistent.
		final TextView tv = (TextView) view;
		tv.setTag(strId);
		tv.setText(strId);
		tv.setCompoundDrawablePadding((int) getResources().getDimension(
				R.dimen.state_drawable_pad));
		tv.setCompoundDrawablesWithIntrinsicBounds(
				null,
				getResources().getDrawable(imgId),
				null, null);
		tv.setVisibility(View.VISIBLE);
	}

	private void hideActionButtons() {
		ViewGroup vg = (ViewGroup) findViewById(R.id.action_layout);
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			// tv_state1 is never hidden. Every other child is made INVISIBLE rather than GONE, so
			// the remaining buttons keep their positions.
			if (child.getId() == R.id.tv_state1)
				continue;
			else
				child.setVisibility(View.INVISIBLE);
		}
	}

	private void reBuildExtMenu(String actions) {
		// contains() checks the raw comma list as a substring, not each entry. The order of these
		// checks sets the menu order: LIB, FORCED_EXIT, PAY.
		if (User.isBusinessVersion() && actions.contains(LIB)) {
			extMenus.add(LIB);
		}
		if (actions.contains(FORCED_EXIT))
			extMenus.add(FORCED_EXIT);
		if (actions.contains(PAY))
			extMenus.add(PAY);
		// On an empty action list refreshAction returns before reaching here, so the right button
		// keeps whatever visibility it had before.
		if (extMenus.size() == 0)
			getTitleBar().getRightButton().setVisibility(View.GONE);
		else
			getTitleBar().getRightButton().setVisibility(View.VISIBLE);
	}
}
