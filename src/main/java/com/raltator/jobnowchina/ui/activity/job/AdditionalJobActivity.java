/*
 * Lets the user pick one of their existing jobs from a server list and carry it into the
 * job-posting screen as an addition. loadData posts the search keyword and a page number, then
 * fills the adapter. The search popup hands back a keyword through onDone, which reloads from page
 * 1. selectedIndex tracks the single checked row and is reset before every load. Pressing next
 * passes the chosen job, a parent tag and a type value to PostNetPartTimeJobActivity and closes
 * this screen.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.SelectJobAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.ValueCallback;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.HistoryPopwindow;

/**
 * 选择工作追加和选择工作活动.
 */
public class AdditionalJobActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		ValueCallback<String>, BaseListView.LoadingListener {



	/**
	 * The adapter is attached to the list only after the first successful response, so the list
	 * stays empty until data arrives.
	 */
	SelectJobAdapter<NetPartTimeJob> adapter;

	BaseListView recyclerView;
	EditText searchEdit;

	/**
	 * Indexes the adapter's list, not the list view, because onItemClick subtracts header rows
	 * before storing it.
	 */
	private int selectedIndex = -1; // 选择的工作的索引
	Button nextBtn;

	/**
	 * Null until a search returns a value; it is sent unchanged with every request.
	 */
	private String keyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_job_list);
		setTitle("选择追加");
		getTextView(R.id.tip).setText("请从以下工作中选择一份您需要追加的工作");
		recyclerView = (BaseListView) getView(R.id.xrecycler);
		recyclerView.setLoadingListener(this);
		recyclerView.setPullLoadEnable(false);
		recyclerView.setPullRefreshEnable(false);
		recyclerView.setOnItemClickListener(this);
		adapter = new SelectJobAdapter<>(this);
		adapter.isEditing = true;
		nextBtn = (Button) getView(R.id.next);
		// The keyboard stays hidden on open, and the window pans rather than resizes when it
		// appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}




	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The first page is requested here rather than in onCreate, so loading starts once the
		// window is attached.
		loadData(1);
	}

	private HistoryPopwindow pop;
	// 加载数据
	private void loadData(final int pageStart) {
		try {
			showLoading();
			// The index is cleared before the request is sent, so it can never point into rows
			// that the response is about to replace.
			resetIndex();
			JSHttp jsHttp = new JSHttp();
			jsHttp.putToBody("keyword", keyWord);
			jsHttp.putToBody("pageStart", pageStart);

			jsHttp.post("/job/queryJobAdditionalList", Resp.JobListResp.class, new JSHttp.PostResponseListener() {
				@Override
				public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
					hideLoading();
					if (response.success) {
						nextBtn.setVisibility(View.VISIBLE);
						Resp.JobListResp resp = (Resp.JobListResp) response;
						// Page 1 replaces the current rows; any later page is appended to them.
						if (pageStart == 1) {
							adapter.removeAll();
						}
						if (recyclerView.getAdapter() == null) recyclerView.setAdapter(adapter);
						adapter.add(resp.jobs);
						adapter.reload();
						// Tells the list whether the server has more pages, which controls further
						// onStartLoad calls.
						recyclerView.onLoadEnd(resp.isLastPage);
					} else toast(response.msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStartLoad() {
		loadData(recyclerView.getPage());
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.sort:  // 排序
				// The selected job is remembered by object and looked up again after reversing, so
				// the index follows it. For example, with 5 rows and index 1 selected, the job
				// ends up at index 3.
				NetPartTimeJob n = null;
				if (selectedIndex >= 0) n = adapter.getItem(selectedIndex);
				adapter.reverse();
				if (selectedIndex >= 0)
					selectedIndex = adapter.getList().indexOf(n);
				break;
			case R.id.search:
				// A second tap while the popup is showing does nothing, so only one popup exists
				// at a time.
				if (pop != null && pop.isShowing()) return;
				pop = new HistoryPopwindow(this, AdditionalJobActivity.class.getSimpleName());
				pop.showAsDropDown(getTitleBar());
				pop.setSearchViewVisible(true);
				break;
			case R.id.next:
				// Next does nothing beyond a toast until a row has been checked.
				if (selectedIndex < 0) {
					toast("请选择一份您需要追加的工作！");
					break;
				}
				Intent intent = new Intent(this, PostNetPartTimeJobActivity.class);
				NetPartTimeJob job = adapter.getItem(selectedIndex);
				Tag parentTag = new Tag();
				// The target screen gets a parent tag built here with a fixed id and the
				// network-job name string.
				parentTag.id = 10001;
				parentTag.name = getString(R.string.job_net);
				intent.putExtra("parentTag", parentTag);
				intent.putExtra("job", job);
				intent.putExtra("network_job_type", 3);
				startActivity(intent);
				// Finishing here means going back from the posting screen skips this list.
				finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search popup first; a second back leaves the screen.
		if (pop != null && pop.isShowing()) pop.dismiss();
		else super.onBackPressed();
	}

	@Override
	public void onDone(String value) {
		// Loading page 1 clears the old rows and the selection before showing the results for the
		// new keyword.
		keyWord = value;
		loadData(1);
	}

	@Override
	public void onFail(String msg) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the list-view position to an adapter position by removing header rows.
		position -= recyclerView.getHeaderViewsCount();
		NetPartTimeJob job = adapter.getItem(position);
		// Tapping the checked row again changes nothing. Otherwise the check moves: with row 2
		// checked, tapping row 4 checks 4, unchecks 2 and sets the index to 4.
		if (selectedIndex != position) {
			job.isChecked = true;
			if (selectedIndex >= 0) adapter.getItem(selectedIndex).isChecked = false;
			selectedIndex = position;
			adapter.reload();
		}
	}

	@Override
	protected void onDestroy() {
		if (searchEdit != null) {
			searchEdit.setOnTouchListener(null);
			searchEdit.setOnEditorActionListener(null);
		}
		super.onDestroy();
	}

	// 重置索引
	private void resetIndex() {
		this.selectedIndex = -1;
	}
}
