/*
 * Shows the de-duplication history for a job as a list. If a jobGroup extra is present, the
 * group's history is fetched from the server when the window attaches; otherwise the single job
 * passed in is shown. A 15dp spacer header sits above the rows, and a footer is added after the
 * data only in edit mode. Tapping a row opens JobManagerActivity for that job.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.NetPartTimeJobAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.JobGroup;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Resp.JobListResp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.postjob.JobManagerActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.util.DisplayUtils;

public class WipeRepeatListActivity extends BaseActivity implements OnItemClickListener{
	
	/**
	 * Intent extra key for the edit-mode flag, which controls the adapter's editing state and the
	 * footer.
	 */
	public static final String ISFROMEDIT = "ISFROMEDIT";
	private BaseListView mListView;
	NetPartTimeJobAdapter mAdapter;
	private JobGroup mJobGroup;
	private boolean mFromEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview_with_title);
		setTitle("去重历史");
		mListView = (BaseListView) getView(R.id.listView);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mAdapter = new NetPartTimeJobAdapter(this);
		mJobGroup = (JobGroup) getIntent().getSerializableExtra("jobGroup");
		job = (NetPartTimeJob) getIntent().getSerializableExtra("job");
		// Edit mode is assumed when the extra is missing.
		mFromEdit =  getIntent().getBooleanExtra(ISFROMEDIT, true);
		
		mAdapter.isEditing = mFromEdit;
		mListView.setAdapter(mAdapter);
		View v = new View(this);
		// The spacer header shifts every list position by one, which onItemClick corrects.
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,DisplayUtils.dipToPx(15.0F)));
		mListView.addHeaderView(v);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The adapter and header are set up in onCreate, so loading waits until the window is
		// attached.
		if (null != mJobGroup) {
			load();
		} else {
			mAdapter.add(job);
			addFoot();
			mAdapter.reload();
		}
	}
	
	private void load(){
		JSHttp jsHttp= new JSHttp();
		jsHttp.putToBody("groupName", mJobGroup.groupName);
		jsHttp.putToBody("groupNo", mJobGroup.groupNo);
		// The request sends the group's name and number. On success the jobs are added, the list
		// reloads and the footer is added; on failure, or on any exception, the list stays empty
		// with no footer.
		jsHttp.post("/job/queryDistinctJobHistory", Resp.JobListResp.class, new PostResponseListener() {
			
			@Override
			public void onPostResponse(JSHttp http, ApiResponse response) {
				try {
					JobListResp jobListResp = (JobListResp) response;
					if (jobListResp.success) {
						mAdapter.add(jobListResp.jobs);
						mAdapter.reload();
						addFoot();
					}
					
				} catch (Exception e) {
				}
				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent(this, JobManagerActivity.class);
			// Header views take up the first list positions. For example, the first job is at
			// position 1 and, with one header, maps to adapter item 0.
			intent.putExtra("job", mAdapter.getItem(position - mListView.getHeaderViewsCount()));	
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The footer is added only in edit mode and only after data has been added.
	 */
	final void addFoot(){
		if (mFromEdit){
			View foot = getLayoutInflater().inflate(R.layout.view_wiperepeat_foot, null);
			mListView.addFooterView(foot);
		}
	}

	/**
	 * Job from the "job" extra, listed alone when no group was passed.
	 */
	NetPartTimeJob job;
}
