/*
 * Lists the jobs of one state for the job seeker, one page per request, and keeps the state tabs'
 * badge counts up to date. onCreate reads the state and tab name from the arguments. initView
 * builds the list and adapter, and lazyLoad loads page 1. After that, paging through onStartLoad
 * and the reload after a detail screen both go through load. load keeps one request at a time with
 * isLoading, and it sends the one-shot tmpPageSize once.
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
import com.raltator.jobnowchina.adapter.JobInAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.jobin.JobInActivity;
import com.raltator.jobnowchina.ui.activity.jobin.JobInDetailActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.util.PreferenceUtil;

/**
 * One tab of the seeker's joined jobs (JobInActivity): the jobs in state STATE (one of
 * JobInActivity.TYPE_IN_APPLY .. TYPE_EXITED), paged from /job/queryMyJobList. A row opens
 * JobInDetailActivity; when that screen changed the job (RESULT_OK) the pages loaded so far are
 * loaded again. Each answer also refreshes the tab badges of JobInActivity.JobInFragment.
 */
public class JoinedJobsFragment extends ActivityFragment implements AdapterView.OnItemClickListener, BaseListView.LoadingListener {
	public static final String TAB_NAME = "TAB_NAME";
	public static final String STATE = "STATE";
	public static final int REQUEST_CODE = 11;

	BaseListView listView;
	JobInAdapter<NetPartTimeJob> mAdapter;

	public int type = JobInActivity.TYPE_IN_APPLY;
	private String tabName = "";
	private JSHttp http;
	/**
	 * Set when a request is sent and cleared when it answers, so a load asked for in between is
	 * dropped, not queued.
	 */
	boolean isLoading;
	/** One-shot page size for the reload after a change, reset once sent. */
	private int tmpPageSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			type = args.getInt(STATE, JobInActivity.TYPE_IN_APPLY);
			tabName = args.getString(TAB_NAME);
		}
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
		mAdapter = new JobInAdapter<NetPartTimeJob>(getContext());
		// The amount earned is shown on the "to be paid" tab only.
		mAdapter.showMoney = type == JobInActivity.TYPE_TO_PAY;
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		// Resets the list view's page counter so that later onStartLoad calls page on from the
		// start.
		listView.resetPage();
		load(1);
	}

	/**
	 * One request at a time: a call made while another is in flight is dropped.
	 */
	private void load(final int pageStart) {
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
		// Sent only on the reload from onActivityResult. For example, with 3 pages shown, pageSize
		// 30 loads them all again as one page 1.
		if (tmpPageSize > 0) {
			http.putToBody("pageSize", tmpPageSize);
			tmpPageSize = 0;
		}
		http.post(Constant.URL_JOININ_QUERYJOBLIST, Resp.JobListResp.class, new JSHttp.PostResponseListener() {
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				// Cleared before the isAdded check, so an answer that arrives after the fragment
				// is detached does not block later loads.
				isLoading = false;
				if (!isAdded()) {
					return;
				}
				Resp.JobListResp resp = (Resp.JobListResp) response;
				if (!resp.success) {
					toast(resp.msg);
					listView.onLoadEnd(true);
					return;
				}
				// Page 1 replaces the rows; later pages append to them.
				if (pageStart == 1) {
					mAdapter.removeAll();
				}
				// The adapter is set only on the first good answer.
				if (listView.getAdapter() == null) {
					listView.setAdapter(mAdapter);
				}
				if (resp.jobs != null) {
					mAdapter.add(resp.jobs);
				}
				mAdapter.reload();
				// Tells the list whether more pages follow, which decides whether onStartLoad can
				// be reached again.
				listView.onLoadEnd(resp.isLastPage);

				// Badges in tab order: applying, working, to pay, finished (to be evaluated);
				// the exited tab has none.
				int[] badges = new int[5];
				badges[0] = resp.applying;
				badges[1] = resp.working;
				badges[2] = resp.toPay;
				badges[3] = resp.toEvaluated;
				badges[4] = 0;
				JobInActivity.JobInFragment host = JobInActivity.JobInFragment.getInstance();
				if (host != null) {
					host.setBadge(badges);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the list's header views. With one header, position 1 is row 0, and taps
		// on headers or footers are ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index < 0 || index >= mAdapter.getCount()) {
			return;
		}
		NetPartTimeJob job = mAdapter.getItem(index);
		// The new mark is cleared in three places: in the saved preference, in the row's model,
		// and on the row already shown, so it does not come back on the next bind.
		PreferenceUtil.setJobNew(String.valueOf(job.getJobId()), false);
		job.setIsNew(false);
		Object tag = view.getTag();
		if (tag instanceof JobInAdapter.JobInHolder) {
			((JobInAdapter.JobInHolder) tag).newMark.setVisibility(View.INVISIBLE);
		}
		Intent intent = new Intent(getContext(), JobInDetailActivity.class);
		intent.putExtra("job", job);
		// The result comes back to onActivityResult under REQUEST_CODE.
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If a load is still in flight, load(1) is dropped. tmpPageSize then stays set until the
		// next load sends it.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// Reloads every page loaded so far in one request (10 rows a page).
			tmpPageSize = listView.getPage() * 10;
			load(1);
		}
	}

	@Override
	public void onStartLoad() {
		// Loads whatever page the list view reports as current.
		load(listView.getPage());
	}
}
