/*
 * Shows job-seeker entries fetched from the server for the current city, in one of two modes
 * chosen by the "isRigister" boolean extra. In registration mode the invite button and checkboxes
 * are hidden, tapping a row opens that person's detail, and the right button trims the activity
 * stack. Otherwise tapping a row toggles its checked flag, and the invite button gathers the
 * checked ids, asks for confirmation in an action sheet, then posts them with the job id from the
 * "job" extra. The adapter is the shared state: load fills it, row clicks change its items, and
 * getSelectedIds reads them back.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.HunterListAdapter;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.model.QuickJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.postjob.JobManagerActivity;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;

import java.util.ArrayList;
import java.util.List;

public class RecommendPersonListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * Shows how many entries the latest successful response returned.
	 */
	TextView num;
	HunterListAdapter<JobIntent> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_persons);
		setTitle(R.string.recomand);
		num = (TextView) getView(R.id.text2);
		listView = (ListView) getView(R.id.listView);
		listView.setOnItemClickListener(this);
		mAdapter = new HunterListAdapter<JobIntent>(this);
		listView.setAdapter(mAdapter);
		// A missing extra counts as false, so the screen defaults to invite mode; the same extra
		// is read again on item clicks and the right button.
		if (getIntent().getBooleanExtra("isRigister", false)) {
			getTextView(R.id.title).setText("注册成功");
			getView(R.id.one_invite).setVisibility(View.GONE);
			mAdapter.showCheckbox = false;
		} else {
			getView(R.id.one_invite).setVisibility(View.VISIBLE);
			mAdapter.showCheckbox = true;
		}
		load();
	}

	/**
	 * Sends only the city code; on success appends the response's myJobIntent list to the adapter
	 * and redraws, and any exception in handling is only logged.
	 */
	private void load() {
		JSHttp http = new JSHttp();
		http.putToBody("cityCode", App.getInstance().cityName);
		http.post("/job/invite/jobHunterList", Resp.JobHunterListResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
						try {
							if (response.success) {
								Resp.JobHunterListResp resp = (Resp.JobHunterListResp) response;
								mAdapter.add(resp.myJobIntent);
								mAdapter.reload();
								// The count is the size of this response alone, not the adapter's
								// running total.
								num.setText(resp.myJobIntent.size() + "");
							}
						} catch (Exception e) {
							Logger.error("", e.getMessage());
						}
					}
				});
	}

	/**
	 * Queries the person list with fixed filters, blank text fields, the stored coordinates, and
	 * 20 entries per page from DEFAULT_PAGE_START, then appends the results as load does; a failed
	 * response shows the server's message.
	 */
	public void loadData() {
		try {
			JSHttp http = new JSHttp();
			http.putToBody("cityArea", "");
			http.putToBody("cityCode", App.getInstance().cityName);
			http.putToBody("gender", "");
			http.putToBody("intention", "");
			http.putToBody("keyWord", "");
			http.putToBody("latitude", App.getInstance().latitude);
			http.putToBody("longitude", App.getInstance().longitude);
			http.putToBody("orderBy", "");
			http.putToBody("pageSize", 20);
			http.putToBody("pageStart", DEFAULT_PAGE_START);
			http.post("/enterprise/base/findPersonListQuery",
					Resp.HomeIntnetResp.class, new JSHttp.PostResponseListener() {
						@Override
						public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
							hideLoading();
							if (response.success) {
								Resp.HomeIntnetResp resp = (Resp.HomeIntnetResp) response;
								mAdapter.add(resp.intents);
								mAdapter.reload();
								num.setText(resp.intents.size() + "");
							} else {
								toast(response.msg);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getIntent().getBooleanExtra("isRigister", false)) {
			Intent intent = new Intent(this, PersonDetailActivity.class);
			JobIntent item = mAdapter.getItem(position);
			// The entry passed to the detail screen has systemUid set to its own id.
			item.systemUid = item.id;
			intent.putExtra("person", item);
			startActivity(intent);
		} else {
			JobIntent item = mAdapter.getItem(position);
			// The flag is flipped on the adapter's own item, so getSelectedIds sees it later;
			// reload redraws the checkbox.
			item.isChecked = !item.isChecked;
			mAdapter.reload();
		}
	}

	@Override
	public void onRightButtonPressed() {
		if (getIntent().getBooleanExtra("isRigister", false)) {
			// Registration mode finishes every stacked activity except this class and
			// HomeActivity, then this one.
			ActivityStack.getInstance().finishActivitiesExcept(
					RecommendPersonListActivity.class, HomeActivity.class);
			finish();
		} else {
			// Invite mode passes the same "job" extra on to JobManagerActivity and closes this
			// screen.
			Intent intent = new Intent(this, JobManagerActivity.class);
			intent.putExtra("job",
					getIntent().getSerializableExtra("job"));
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class,
				RecommendPersonListActivity.class);
		finish();
	}

	@Override
	public void onLeftButtonPressed() {
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.one_invite: {
			// Captured once here, so rows toggled while the dialog is open are not included in the
			// invitation.
			final List selectedIds = getSelectedIds();
			if (selectedIds.size() == 0) {
				toast("未勾选求职者！");
			} else {
				String[] stringItems = { getString(R.string.confirm) };
				final ActionSheetDialog dialog = new ActionSheetDialog(this,
						stringItems, null);
				dialog.title(getString(R.string.verify_tips2))
						.titleTextSize_SP(14.5f).show();
				dialog.setOnOperItemClickL(new OnOperItemClickL() {
					@Override
					public void onOperItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						dialog.dismiss();
						invite(selectedIds);
					}
				});
			}
			break;
		}
		}
	}

	final void invite(List list) {
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp();
		// Requires the "job" extra to be a QuickJob; this cast runs outside the try block.
		http.putToBody("jobId", ((QuickJob) getIntent().getSerializableExtra(
				"job")).getJobId());
		http.putToBody("employeeUidList", list);
		http.post("/job/invite/inviteEmployees", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
						try {
							hideLoading();
							if (response.success) {
								toast(R.string.invite_success);
								// Result code 121 tells the caller the invitations were accepted.
								setResult(121);
								finish();
							} else {
								toast(response.msg);
							}
						} catch (Exception e) {
							Logger.error("", e.getMessage());
						}
					}
				});
	}

	/**
	 * Collects the ids of checked entries in adapter order; with nothing checked the list is
	 * empty, which onClick turns into a toast.
	 */
	private List getSelectedIds() {
		List data = mAdapter.getList();
		int size = data.size();
		List list = new ArrayList();
		for (int i = 0; i < size; i++) {
			JobIntent c = (JobIntent) data.get(i);
			if (c.isChecked) {
				list.add(c.id);
			}
		}
		return list;
	}
}
