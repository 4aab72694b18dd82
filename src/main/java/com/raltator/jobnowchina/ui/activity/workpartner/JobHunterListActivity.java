/*
 * Lists job hunters for the app's current city and lets the user tick several of them. After a
 * confirmation sheet, it sends their ids as invitations for the job given in the "jobId" extra.
 * The tick state lives in each JobIntent's isChecked flag: item clicks flip it, and getSelectedIds
 * reads it back. A successful invite returns result code 121 and closes the screen, while a
 * failure shows the server's message and keeps the current selection.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.HunterListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;
import com.raltator.jobnowchina.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class JobHunterListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	HunterListAdapter<JobIntent> mAdapter;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_hunter_list);
		setTitle(R.string.home_filter_jober);
		mListView = (ListView) getView(R.id.listView);
		mListView.setOnItemClickListener(this);
		mAdapter = new HunterListAdapter<JobIntent>(this);
		mAdapter.showTime = true;
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The list is fetched once the window is attached, with no paging.
		load();
	}

	private void load() {
		JSHttp http = new JSHttp();
		// Sends the app-wide cityName under the key cityCode.
		http.putToBody("cityCode", App.getInstance().cityName);
		http.post("/job/invite/jobHunterList", Resp.JobHunterListResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse c) {
						try {
							if (c.success) {
								Resp.JobHunterListResp reps = (Resp.JobHunterListResp) c;
								// Adds the response's myJobIntent to the adapter, then reloads so
								// the rows show the new data.
								mAdapter.add(reps.myJobIntent);
								mAdapter.reload();
							}
						} catch (Exception e) {
							Logger.error("", e.getMessage());
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used as the index directly, since this plain ListView has no headers
		// added here.
		JobIntent intent = mAdapter.getItem(position);
		// The selection is stored on the model object itself, so it survives reloads and
		// getSelectedIds can find it.
		intent.isChecked = !intent.isChecked;
		mAdapter.reload();
	}

	@Override
	public void onRightButtonPressed() {
		// A raw list of Long ids taken at the moment of the press; it is fixed before the sheet
		// opens.
		final List list = getSelectedIds();
		// With nothing ticked, only a toast is shown and no dialog opens.
		if (list.size() == 0) {
			toast("未勾选求职者！");
			return;
		}
		// The sheet has one option, so position 0 is the only case handled below.
		String[] strAry = new String[] { getString(R.string.confirm) };
		final ActionSheetDialog dialog = new ActionSheetDialog(this, strAry,
				null);
		dialog.title(getString(R.string.verify_tips2)).titleTextSize_SP(14.5f)
				.show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				switch (position) {
				case 0:
					invite(list);
					break;
				}
			}
		});

	}

	final void invite(List list) {
		// The loading indicator stays up until the response arrives and is hidden first in the
		// callback.
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp();
		http.putToBody("jobId", getIntent().getLongExtra("jobId", 0));
		// The whole id list goes as a single body field.
		http.putToBody("employeeUidList", list);
		http.post("/job/invite/inviteEmployees", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse c) {
						try {
							hideLoading();
							if (c.success) {
								toast(R.string.invite_success);
								setResult(121);
								finish();
							} else {
								// On failure the screen stays open and the ticked rows are kept,
								// so the user can retry.
								toast(c.msg);
							}
						} catch (Exception e) {
							Logger.error("", e.getMessage());
						}
					}
				});
	}

	/**
	 * Walks the adapter's list in order and collects the ids of checked items; for A unchecked, B
	 * checked with id 7 and C checked with id 9, it returns [7, 9].
	 */
	private List getSelectedIds() {
		List<JobIntent> list = mAdapter.getList();
		List<Long> idList = new ArrayList<Long>();
		JobIntent o;
		for (int position = 0; position < list.size(); position++) {
			o = list.get(position);
			if (o.isChecked) {
				idList.add(o.id);
			}
		}
		return idList;
	}

}
