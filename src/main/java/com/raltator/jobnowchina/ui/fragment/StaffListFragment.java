/*
 * Shows one status tab of a job's participants and lets the employer approve, reject or pay
 * several of them at once. onCreate reads the tab status from the "status" argument and the job
 * from the host, so the host must be a JobManagerActivity. The batch button puts the adapter into
 * editing mode, where taps toggle each person's isSelected flag and the bottom bar offers actions
 * for that tab. Every successful batch request, and every OK activity result, resets the list to
 * page one and calls load. load rebuilds the list and sends per-status counts back to the host as
 * badges.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.JobManagerPersonAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.JobManagerPerson;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.PayParam;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.common.PayActivity;
import com.raltator.jobnowchina.ui.activity.postjob.JobManagerActivity;
import com.raltator.jobnowchina.ui.activity.postjob.StaffManagerActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.BatchPayDialog;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.util.PreferenceUtil;

import java.util.List;

/**
 * The fragment is its own listener for button clicks, row taps, list load requests and the
 * BatchPayDialog password callback.
 */
public class StaffListFragment extends ActivityFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		BaseListView.LoadingListener, BatchPayDialog.PayCallback {

	BaseListView listView;
	private NetPartTimeJob job;

	JobManagerPersonAdapter<JobManagerPerson> mAdapter;

	/**
	 * Holds one of the STATUS_* values. It picks which action bar is shown and is sent as "status"
	 * by load and removeRedPoint.
	 */
	private int status;
	public static final int STATUS_IN_APPLY = 0;
	public static final int STATUS_IN_WORK = 1;
	public static final int STATUS_TO_PAY = 2;
	public static final int STATUS_TO_COMMENT = 3;
	public static final int STATUS_EXITED = 4;
	public static final int STATUS_COMMENTTED = 5;
	private static final int STATUS_CLOSED = 6;
	private View actionBar;
	private TextView batchAction;
	private TextView cancelAction;
	TextView allSelectAction;
	private TextView agreeAction;
	private TextView refuseAction;
	private TextView payAction;
	/**
	 * Holds the count of people selected at the last pay click.
	 */
	private int number;

	/**
	 * Request code for the detail screen. onActivityResult reloads after any OK result whose code
	 * is not 411, so this one reloads too.
	 */
	public static final int REQUEST_CODE = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the argument is missing, the default of 0 opens the in-apply tab.
		this.status = getArguments().getInt("status", 0);
		this.job = ((JobManagerActivity) getActivity()).getJob();
	}

	protected int getLayoutId() {
		return R.layout.view_staffflist_batch;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		this.initView();
		return view;
	}

	private TextView numberTV;

	void initView() {
		actionBar = findViewById(R.id.action_bar);
		numberTV = (TextView) getView(R.id.number);
		batchAction = getTextView(R.id.batch_action);
		batchAction.setOnClickListener(this);
		cancelAction = getTextView(R.id.cancel_action);
		cancelAction.setOnClickListener(this);
		allSelectAction = getTextView(R.id.all_select_action);
		allSelectAction.setOnClickListener(this);
		agreeAction = getTextView(R.id.agree_action);
		agreeAction.setOnClickListener(this);
		refuseAction = getTextView(R.id.refuse);
		refuseAction.setOnClickListener(this);
		payAction = getTextView(R.id.pay);
		payAction.setOnClickListener(this);
		// This runs before listView and mAdapter are assigned, which works only because it touches
		// nothing but the action views.
		batchAction();
		listView = (BaseListView) getView(R.id.listView);
		mAdapter = new JobManagerPersonAdapter<>(getActivity());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setLoadingListener(this);
		// Pull-up paging is off, but load still sends listView.getPage() as pageStart.
		listView.setPullLoadEnable(false);
	}

	private void hideAction() {
		actionBar.setVisibility(View.GONE);
	}

	/**
	 * Idle state: only the batch button shows, and select-all is cleared and relabelled "全选" so
	 * that the next select-all click selects.
	 */
	private void resetAction() {
		allSelectAction.setSelected(false);
		actionBar.setVisibility(View.VISIBLE);
		batchAction.setVisibility(View.VISIBLE);
		cancelAction.setVisibility(View.GONE);
		allSelectAction.setVisibility(View.GONE);
		allSelectAction.setText("全选");
		agreeAction.setVisibility(View.GONE);
		refuseAction.setVisibility(View.GONE);
		payAction.setVisibility(View.GONE);
	}

	private void applyAction() {
		actionBar.setVisibility(View.VISIBLE);
		batchAction.setVisibility(View.GONE);
		cancelAction.setVisibility(View.VISIBLE);
		allSelectAction.setVisibility(View.VISIBLE);
		agreeAction.setVisibility(View.VISIBLE);
		refuseAction.setVisibility(View.VISIBLE);
		payAction.setVisibility(View.GONE);
	}

	private void payAction() {
		actionBar.setVisibility(View.VISIBLE);
		batchAction.setVisibility(View.GONE);
		cancelAction.setVisibility(View.VISIBLE);
		allSelectAction.setVisibility(View.VISIBLE);
		agreeAction.setVisibility(View.GONE);
		refuseAction.setVisibility(View.GONE);
		payAction.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the in-apply and to-pay tabs get a bar. Every other status hides it, so batch mode
	 * cannot be entered there.
	 */
	private void batchAction() {
		if (status == STATUS_IN_APPLY)
			resetAction();
		else if (status == STATUS_TO_PAY)
			resetAction();
		else
			hideAction();
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		this.load();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.batch_action:
			// resetAction runs first to clear the select-all state, then applyAction or payAction
			// sets visibility. Since the bar only shows on two tabs, any status other than
			// in-apply reaching here is the to-pay tab.
			resetAction();
			if (status == STATUS_IN_APPLY)
				applyAction();
			else
				payAction();
			mAdapter.isEditing = true;
			mAdapter.reload();// 批量操作模式
			break;
		case R.id.cancel_action:
			resetAction();// 撤销批量操作
			mAdapter.isEditing = false;
			mAdapter.reload();
			break;
		case R.id.all_select_action:
			List<JobManagerPerson> list = mAdapter.getList();
			// The label sets the direction. While it reads "全选", every editable person is
			// selected; otherwise they are deselected. People with canEdit false keep their flag.
			// The selected state and the label then flip together so they stay in step.
			String a = allSelectAction.getText().toString();
			for (JobManagerPerson p : list) {
				if (p.canEdit) {
					p.isSelected = a.equals("全选");
				}
			}
			mAdapter.reload();
			allSelectAction.setSelected(!allSelectAction.isSelected());
			allSelectAction.setText(allSelectAction.isSelected() ? "反选" : "全选");
			break;
		case R.id.agree_action:// 批量同意
			// The dialogs open only when at least one person is selected, and they show that count
			// in their message.
			int agreeCount = getSelectCount();
			if (agreeCount > 0)
				showAgreeDialog(agreeCount);
			break;
		case R.id.refuse:// 批量拒绝
			int refuseCount = getSelectCount();
			if (refuseCount > 0)
				showRefuseDialog(refuseCount);
			break;
		case R.id.pay:// 批量支付
			number = getSelectCount();
			if (number > 0) {
				// With a positive depositId, the total is fetched from the server and confirmed in
				// BatchPayDialog. Otherwise PayActivity is opened directly.
				if (job.depositId > 0) {
					getPayInfo(number);
				} else {

					payMode(number);
				}
			}
			break;
		}
	}

	/**
	 * Builds a PayParam from the job id, the comma-joined selected uids and the selected count,
	 * with type "PAYFOR". Request code 411 makes onActivityResult toast a payment success.
	 */
	private void payMode(int totalMoney) {
		Intent intent = new Intent(getActivity(),PayActivity.class);
		PayParam param = new PayParam();
		param.setJobId(job.getJobId());
		param.setIds(getIds());
		param.setNumber(totalMoney);
		param.setPayType("PAYFOR");
		intent.putExtra("PayParam", param);
		startActivityForResult(intent, 411);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// Results other than RESULT_OK are ignored. Code 411 also shows a toast, and both branches
		// reload from page one.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 411) {// 批量支付
				toast("支付成功");
				listView.resetPage();
				load();
			} else {
				listView.resetPage();
				load();
			}
		}

	}

	/**
	 * Posts jobId and the selected count to /job/getTotalAmount. On success it opens the pay
	 * dialog with transAmount as its total; on failure it shows the server message.
	 */
	void getPayInfo(final int number) {
		showLoading(getString(R.string.loading));
		JSHttp http = createJSHttp();
		http.putToBody("jobId", job.getJobId());
		http.putToBody("number", number);
		http.post("/job/getTotalAmount", Resp.PayResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http,
							JSHttp.ApiResponse apiResponse) {
						hideLoading();
						if (apiResponse.success) {
							// This cast holds because Resp.PayResp.class was passed to post as the
							// response type.
							Resp.PayResp payResp = (Resp.PayResp) apiResponse;
							showPayDialog(
									number,
									String.valueOf(payResp.transAmount)
									);
						} else
							toast(apiResponse.msg);
					}
				});
	}

	final void showPayDialog(int number, String totalPrice) {
		BatchPayDialog dialog = new BatchPayDialog(getActivity(), number, totalPrice);
		// A confirmed trade password comes back through payCallBack, which then runs batchPay.
		dialog.setPayCallback(this);
		dialog.show();
	}

	private void showAgreeDialog(int count) {
		final CommonDialog dialog = new CommonDialog(getActivity(),
				R.style.CommonDialogStyle);
		dialog.show();
		dialog.setMessage(getString(R.string.agree_apply_tip, count));
		dialog.setLeft_Ocl(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The right button confirms: it closes the dialog and then sends the batch request.
		dialog.setRight_Ocl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				batchAgree();
			}
		});
	}

	private void showRefuseDialog(int count) {
		final CommonDialog dialog = new CommonDialog(getActivity(),
				R.style.CommonDialogStyle);
		dialog.show();
		dialog.setMessage(getString(R.string.refuse_apply_tip, count));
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
				batchRefuse();
			}
		});
	}

	/**
	 * Counts selected people over the whole adapter list, including rows loaded later while
	 * select-all was on.
	 */
	private int getSelectCount() {
		List<JobManagerPerson> list = mAdapter.getList();
		int count = 0;
		for (JobManagerPerson p : list) {
			if (p.isSelected)
				count++;
		}
		return count;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position includes header rows. For example, with one header, tapping position 3 gives
		// adapter item 2.
		int i = position - listView.getHeaderViewsCount();
		JobManagerPerson p = mAdapter.getItem(i);
		// In editing mode a tap only toggles the selection of an editable person. Outside it, a
		// tap opens the detail screen.
		if (mAdapter.isEditing) {
			if (p.canEdit) {
				p.isSelected = !p.isSelected;
				mAdapter.reload();
			}
		} else {// 查看人员详情
			// The red point is cleared on the server and in preferences keyed by taskId. The row's
			// mask is hidden directly so the change shows without a reload.
			removeRedPoint(p.uid);
			// 去掉红点
			PreferenceUtil.setRedPoint(String.valueOf(p.taskId), false);
			p.isNew = false;
			JobManagerPersonAdapter.JobManagerPersonViewHolder holder = (JobManagerPersonAdapter.JobManagerPersonViewHolder) view
					.getTag();
			holder.maskView.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), StaffManagerActivity.class);
			intent.putExtra("jobId", job.getJobId());
			intent.putExtra("depositId", job.depositId);
			intent.putExtra("taskId", p.taskId);
			intent.putExtra("person", p);
			// The detail screen treats a commented member like an exited one. Only the extra is
			// mapped, so this tab keeps loading its own status.
			intent.putExtra("status", status == STATUS_COMMENTTED ? STATUS_EXITED : status);
			// An OK result from the detail screen brings this tab back to page one.
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	@Override
	public void payCallBack(String tdPassword) {
		// A null or empty password sends nothing.
		if (!TextUtils.isEmpty(tdPassword))
			batchPay(tdPassword);
	}

	/**
	 * Does nothing until a job is known. Pages hold 30 people, and page 1 clears the adapter
	 * first, so resetPage followed by load replaces the list while later pages append.
	 */
	final void load() {
		if (this.job != null) {
			JSHttp http = this.createJSHttp();
			http.putToBody("jobId", job.getJobId());
			http.putToBody("status", status);
			http.putToBody("pageStart", listView.getPage());
			http.putToBody("pageSize", 30);
			http.post("/job/queryParticipantList",
					Resp.JobManagerPersonListResp.class,
					new JSHttp.PostResponseListener() {

						@Override
						public void onPostResponse(JSHttp http,
								JSHttp.ApiResponse apiResponse) {
							try {
								Resp.JobManagerPersonListResp resp = (Resp.JobManagerPersonListResp) apiResponse;
								if (resp.success) {
									if (listView.getPage() == 1) {
										mAdapter.removeAll();
									}
									// With select-all on, newly loaded people arrive already
									// selected, so the "all" state also covers them.
									if (allSelectAction.isSelected()) {// 全选状态下新加载的人员也选中
										for (JobManagerPerson p : resp.persons)
											p.isSelected = true;
									}
									mAdapter.add(resp.persons);
									mAdapter.reload();
									listView.onLoadEnd(resp.isLastPage);
									// The counts follow the tab order from in-apply to commented;
									// the sixth slot is always 0. Any exception inside this
									// callback is caught and dropped.
									int[] badges = { resp.appling, resp.working,
											resp.topay, resp.toEvaluated,
											resp.evaluated, 0 };
									((JobManagerActivity) getActivity())
											.setBadge(badges);
								}
							} catch (Exception e) {

							}
						}
					});
		}
	}

	@Override
	public void onStartLoad() {
		this.load();
	}

	/**
	 * The server's reply is ignored.
	 */
	private void removeRedPoint(final long employId) {
		JSHttp http = this.createJSHttp();
		http.putToBody("employeeId", employId);
		http.putToBody("jobId", job.getJobId());
		http.putToBody("status", status);
		http.post("/job/removeRedPoint", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http,
							JSHttp.ApiResponse apiResponse) {

					}

				});
	}

	final void batchAgree() {
		// batchAgree shows the loading indicator and hides it in the callback. batchRefuse shows
		// none.
		showLoading(getString(R.string.loading));
		JSHttp http = this.createJSHttp();
		http.putToBody("jobId", job.getJobId());
		http.putToBody("systemIds", getSelectSystemUid());
		http.post("/job/apply/batchApprove", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http,
							JSHttp.ApiResponse apiResponse) {
						try {
							hideLoading();
							Resp.SimpleResp resp = (Resp.SimpleResp) apiResponse;
							if (resp.success) {
								listView.resetPage();
								load();
							} else
								toast(resp.msg);
						} catch (Exception e) {

						}

					}
				});
	}

	/**
	 * Joins the uids of selected people with commas and drops the trailing comma. For example,
	 * uids 12 and 40 give "12,40", and no selection gives "".
	 */
	private String getSelectSystemUid() {
		List<JobManagerPerson> list = mAdapter.getList();
		String uids = "";
		for (JobManagerPerson p : list) {
			if (p.isSelected) {
				uids += p.uid;
				uids += ",";
			}
		}
		return uids.length() > 0 ? uids.substring(0, uids.length() - 1) : uids;
	}

	final void batchRefuse() {
		JSHttp http = this.createJSHttp();
		http.putToBody("jobId", job.getJobId());
		http.putToBody("systemIds", getSelectSystemUid());
		http.post("/job/apply/batchReject", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http,
							JSHttp.ApiResponse apiResponse) {
						try {
							Resp.SimpleResp resp = (Resp.SimpleResp) apiResponse;
							if (resp.success) {
								listView.resetPage();
								load();
							} else
								toast(resp.msg);
						} catch (Exception e) {

						}

					}
				});
	}

	/**
	 * 获取选中人员uid的逗号分隔字符串
	 */
	private String getIds() {
		List<JobManagerPerson> list = mAdapter.getList();
		String ids = "";
		for (JobManagerPerson p : list) {
			// Builds the same comma-joined list; the trailing comma is cut after the loop, so
			// "12,40," becomes "12,40".
			ids = p.isSelected ? ids + p.uid + "," : ids;
		}
		return ids.substring(0, ids.length() - 1).toString();
	}

	/**
	 * 批量支付
	 */
	private void batchPay(String password) {
		JSHttp http = this.createJSHttp();
		http.putToBody("employeeIds", getIds());
		Logger.debug("", "account=" + User.getUser().account);
		// The trade password is sent only after DisplayUtils.encryptPassword combines it with the
		// current user's account.
		http.putToBody("tradePassword",
				DisplayUtils.encryptPassword(User.getUser().account, password));
		http.putToBody("jobId", job.getJobId());
		http.post("/job/fund/payForJob", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http,
							JSHttp.ApiResponse apiResponse) {
						try {
							Resp.SimpleResp resp = (Resp.SimpleResp) apiResponse;
							// On success the list reloads from page one, so people who have been
							// paid are refreshed from the server.
							if (resp.success) {
								toast("付款成功！");
								listView.resetPage();
								load();
							} else
								toast(resp.msg);
						} catch (Exception e) {

						}

					}
				});
	}

}
