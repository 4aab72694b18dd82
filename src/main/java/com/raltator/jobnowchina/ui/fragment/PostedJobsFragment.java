/*
 * Shows one tab of a job list filtered by a type from the fragment's arguments. On lazy load it
 * posts the type and page number to /job/queryJobList, fills a JobListAdapter and sends per-state
 * counts to the parent list fragment as badges. Tapping a row clears its new flag and opens a
 * verify or manage screen for a result. A RESULT_OK return reloads from page 1, with a page size
 * large enough to cover every page already shown.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.JobListAdapter;
import com.raltator.jobnowchina.util.PreferenceUtil;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.job.JobVerifyActivity;
import com.raltator.jobnowchina.ui.activity.postjob.JobManagerActivity;
import com.raltator.jobnowchina.ui.activity.postjob.MyPostJobListActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;

public class PostedJobsFragment extends ActivityFragment implements AdapterView.OnItemClickListener , BaseListView.LoadingListener {
	public static final String TAB_NAME = "TAB_NAME";
	public static final String STATE = "STATE";
	public static final int TYPE_ALL = 0;
	public static final int TYPE_TO_PUBLISH = 1;
	public static final int TYPE_IN_WORK = 2;
	public static final int TYPE_CLOSED = 3;
	public static final int TYPE_IN_REVIEW = 4;
	public static final int REQUEST_CODE = 11;
	private int clickdePosition;

	BaseListView listView;
	JobListAdapter<NetPartTimeJob> mAdapter;

	public int type = TYPE_ALL;
	private String tabName = "";
	private JSHttp http;
	boolean isLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle; a missing STATE falls back to 0,
		// which is TYPE_ALL.
		type = getArguments().getInt(STATE, 0);
		tabName = getArguments().getString(TAB_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initView();
		return view;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_common_baselist;
	}

	void initView() {
		listView = (BaseListView) findViewById(R.id.listView);
		listView.setLoadingListener(this);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		mAdapter = new JobListAdapter<NetPartTimeJob>(getContext());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		// Resetting the list's page counter first means later onStartLoad calls page forward from
		// the fresh first page.
		listView.resetPage();
		System.out.println("==============lazyLoad===============");
		load(1);
	}

	private void load(final int pageStart) {
		// A call made while a request is pending is dropped, not queued; isLoading is cleared only
		// inside the response callback.
		if (isLoading) {
			return;
		}
		isLoading = true;
		if (http != null) {
			http.cancel();
		}
		http = createJSHttp();
		http.putToBody("type", type);
		http.putToBody("pageStart", pageStart);
		// tmpPageSize is a one-shot value set by onActivityResult; zeroing it here makes later
		// page loads omit pageSize.
		if (tmpPageSize>0) {
			http.putToBody("pageSize", tmpPageSize);
			tmpPageSize = 0;
		}
		http.post("/job/queryJobList", Resp.JobListResp.class, new JSHttp.PostResponseListener() {
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				try {
					isLoading = false;
					Resp.JobListResp resp = (Resp.JobListResp) response;
					if (resp.success) {
						// Page 1 replaces the list contents; any later page appends to them.
						if (pageStart == 1) {
							mAdapter.removeAll();
						}
						// The adapter is attached only after the first successful response.
						if (listView.getAdapter() == null)
							listView.setAdapter(mAdapter);
						mAdapter.add(resp.jobs);
						mAdapter.reload();
						listView.onLoadEnd(resp.isLastPage);
						
						// Badge slots 0 and 4 are always zero; slots 1 to 3 take the checking,
						// to-publish and working counts, in that order.
						int[] badges = new int[5];
						badges[0] = 0;
						badges[1] = resp.checking;
						badges[2] = resp.toPublish;
						badges[3] = resp.working;
						badges[4] = 0;
						
						MyPostJobListActivity.MyPostJobListFragment.getInstance().setBadge(badges);
					} else {
						toast(resp.msg);
						// On a server-side failure the list is marked as ended, so it stops asking
						// for more pages.
						listView.onLoadEnd(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed cast or parse only stops the refresh and load indicators; the list
					// contents stay as they were.
					listView.stopRefresh();
					listView.stopLoad();
				}
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position counts header rows, so they are subtracted to get the adapter index.
		NetPartTimeJob netPartTimeJob = mAdapter.getItem(position - listView.getHeaderViewsCount());
		clickdePosition = position;
		String jobId = String.valueOf(netPartTimeJob.getJobId());
		// The new flag is cleared in stored preferences and in the model, and the row's mask is
		// hidden directly so the change shows without a reload.
		PreferenceUtil.setJobNew(jobId, false);
		netPartTimeJob.setIsNew(false);
		JobListAdapter.JobViewHolder holder = (JobListAdapter.JobViewHolder) view.getTag();
		holder.maskImage.setVisibility(View.GONE);

		Logger.debug("", " stutas = " + netPartTimeJob.getStatus());
		// Statuses 0, 1, 2, 4 and 7 open JobVerifyActivity, with 4 and 7 also passing flag 3;
		// every other status opens JobManagerActivity, both with request code 111.
		if (netPartTimeJob.getStatus() == 2 || netPartTimeJob.getStatus() == 4 || netPartTimeJob.getStatus() == 7 || netPartTimeJob.getStatus() == 0 || netPartTimeJob.getStatus() == 1) {
			Intent intent = new Intent(getContext(), JobVerifyActivity.class);
			intent.putExtra("job", netPartTimeJob);
			if (netPartTimeJob.getStatus() == 4 || netPartTimeJob.getStatus() == 7) {
				intent.putExtra("flag", 3);
			}
			startActivityForResult(intent, 111);
		} else {
			Intent intent = new Intent(getContext(), JobManagerActivity.class);
			intent.putExtra("job", netPartTimeJob);
			startActivityForResult(intent, 111);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {
			if (resultCode == Activity.RESULT_OK) {
				// reload every page loaded so far in a single request
				tmpPageSize = listView.getPage()*10;
				// For example, with getPage() at 3 this asks for 30 items as page 1.
				load(1);
			}
		}
	}
	
	private int tmpPageSize=0;
	@Override
	public void onStartLoad() {
		// Called by the list when it wants more rows; it loads whatever page number the list
		// currently reports.
		load(listView.getPage());
	}
}
