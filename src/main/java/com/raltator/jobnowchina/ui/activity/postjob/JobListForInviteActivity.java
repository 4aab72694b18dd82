/*
 * Shows the jobs returned by /job/queryJobList with type 2 as a single-choice list, then invites
 * the user whose id arrives in the "uid" intent extra to the chosen job. onCreate sets up the list
 * and adapter and loads page 1. onRefresh and onLoadMore call load, whose callback either replaces
 * the adapter contents (page 1) or appends to them. Item clicks keep exactly one job checked and
 * record its adapter index in pos. The title bar's right button then runs invite, which posts the
 * job id and a one-element uid list and, on success, finishes with result code 121.
 */
package com.raltator.jobnowchina.ui.activity.postjob;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.JobListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.xlist.XListView;
import com.raltator.jobnowchina.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class JobListForInviteActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
    BaseListView listView;
    JobListAdapter<NetPartTimeJob> mAdapter;
    /**
     * Adapter index of the one checked job, or -1 when nothing is checked. It is reset whenever
     * page 1 is reloaded, because the rows it pointed at are removed.
     */
    private int pos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joblist_for_invite);
        setTitle(R.string.pc_post_job);
        getTitleBar().getRightTextButton().setVisibility(View.VISIBLE);
        getTitleBar().getRightTextButton().setText(R.string.invite);
        listView = (BaseListView) findViewById(R.id.home_list_listView);
        listView.setXListViewListener(this);
        // Pull-up loading starts disabled; the first response passes isLastPage to onLoadEnd.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        mAdapter = new JobListAdapter<>(this);
        mAdapter.isEditing = true;
        listView.setAdapter(mAdapter);
        // The first request asks for page 1, so the callback takes the clear-and-replace branch.
        load(2, 1);
    }

    private void load(int type, final int pageStart) {
        JSHttp http = new JSHttp();
        http.putToBody("type", type);
        http.putToBody("pageStart", pageStart);
        http.post("/job/queryJobList", Resp.JobListResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                try {
                    final Resp.JobListResp resp = (Resp.JobListResp) response;
                    if (resp.success) {
                        // A page-1 response replaces the list rather than appending to it.
                        // Clearing pos here keeps it from indexing a row of the old data.
                        if (pageStart == 1) {
                            mAdapter.removeAll();
                            pos = -1;
                        }
                        mAdapter.add(resp.jobs);
                        mAdapter.reload();
                        listView.onLoadEnd(resp.isLastPage);
                    } else {
                        // A failed load-more rolls back the increment made in onLoadMore. For
                        // example, a failed request for page 3 leaves the counter at 2 again. A
                        // failed page 1 leaves it alone.
                        if (pageStart > DEFAULT_PAGE_START)
                            mAdapter.page--;
                        listView.onLoadEnd(false);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The counter goes back to 1 so the response clears the list instead of appending to it.
        mAdapter.page = 1;
        load(2, mAdapter.page);
    }

    @Override
    public void onLoadMore() {
        // The request asks for page + 1 directly. The counter is advanced after the call; a failed
        // load steps it back.
        load(2, mAdapter.page + 1);
        mAdapter.page += 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only one job may be checked: the previously checked item is cleared before the new one
        // is set.
        if (pos >= 0)
            mAdapter.getItem(pos).isChecked = false;
        // The list position counts header rows, so the header count is subtracted to get the
        // adapter index. For example, one header and a tap at position 3 gives index 2.
        pos = position - listView.getHeaderViewsCount();
        mAdapter.getItem(pos).isChecked = true;
        // The adapter is redrawn so the changed check marks show.
        mAdapter.reload();
    }

    @Override
    public void onRightButtonPressed() {
        // The invite is sent only after a job has been picked; otherwise a toast asks for a
        // selection.
        if (pos >= 0)
            invite();
        else
            toast("没有选择工作！");
    }

    private void invite() {
        showLoading(getString(R.string.loading));
        JSHttp http = new JSHttp();
        http.putToBody("jobId", mAdapter.getItem(pos).getJobId());
        List<Long> ids = new ArrayList<>();
        // A missing "uid" extra falls back to 0. The single id is still wrapped in a list because
        // the request field takes a list.
        ids.add(getIntent().getLongExtra("uid", 0l));
        http.putToBody("employeeUidList", ids);
        http.post("/job/invite/inviteEmployees", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {

            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                try {
                    hideLoading();
                    if (response.success) {
                        toast(R.string.invite_success);
                        // On success the activity returns result code 121 and closes. On failure
                        // it shows the server message and stays open so the user can retry.
                        setResult(121);
                        finish();
                    } else
                        toast(response.msg);
                } catch (Exception e) {
                    Logger.error("", e.getMessage());
                }
            }
        });
    }
}
