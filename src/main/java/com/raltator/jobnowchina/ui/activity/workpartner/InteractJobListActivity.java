/*
 * Shows a paged list of jobs linking the current user, as employee, with the employer whose id
 * comes in the "toUID" extra. The first page is requested when the window attaches, and each later
 * page when the list view asks for more. Every successful page is appended to one shared list that
 * backs the adapter, and the adapter is attached to the view only after the first successful page
 * arrives. onCreate must run before any load, since the callback uses listView, list and mAdapter.
 * Tapping a row opens that job's detail screen.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.MixedListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class InteractJobListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, BaseListView.LoadingListener {

	BaseListView listView;
	MixedListAdapter mAdapter;
	/**
	 * Pages are appended here and never cleared, so the list grows with every page loaded.
	 */
	List<Object> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interact_job_list);
		setTitle(getIntent().getStringExtra("title"));
		listView = (BaseListView) findViewById(R.id.listView_job_list);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(true);
		// With refresh disabled, only pull-to-load-more calls onStartLoad, so nothing resets the
		// list.
		listView.setPullRefreshEnable(false);
		listView.setLoadingListener(this);

		list = new ArrayList<>();
		// The adapter is not attached here; the first successful response in load attaches it.
		mAdapter = new MixedListAdapter(this, list);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		load(1);
	}

	private void load(int pageStart) {
		JSHttp http = new JSHttp();
		http.putToBody("pageStart", pageStart);
		http.putToBody("employeeId", User.getUser().getCurUid());
		// Falls back to 0 when the intent has no "toUID" extra.
		http.putToBody("employerId", getIntent().getLongExtra("toUID", 0));
		http.post("/job/interactJobs", Resp.JobPosRelListResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse c) {
						if (c.success) {
							Resp.JobPosRelListResp resp = (Resp.JobPosRelListResp) c;
							for (NetPartTimeJob j : resp.jobs) {
								list.add(j);
							}
							// The first successful page attaches the adapter and later pages only
							// notify it; if the first request fails, no adapter is attached until
							// a later success.
							if (listView.getAdapter() == null) {
								listView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							// Passes the server's last-page flag so the list view can end its
							// loading state.
							listView.onLoadEnd(resp.isLastPage);
						} else {
							toast(c.msg);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include header views, so the header count is subtracted; with one header,
		// position 1 maps to item 0. The cast holds because load adds only NetPartTimeJob objects.
		NetPartTimeJob j = (NetPartTimeJob) mAdapter.getItem(position
				- listView.getHeaderViewsCount());
		Intent intent = new Intent(this, QuickJobDetailActivity.class);
		intent.putExtra("jobId", j.id);
		startActivity(intent);
	}

	@Override
	public void onStartLoad() {
		// The page number comes from the list view's own counter, not from this activity.
		load(listView.getPage());
	}

}
