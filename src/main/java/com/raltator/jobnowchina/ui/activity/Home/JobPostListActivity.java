/*
 * Pages through a user's jobs. With type "post" it loads the jobs the user posted, from
 * /person/info/getPersonReleaseJobs; any other type loads the jobs the user joined, from
 * /person/info/getPersonJoinJobs. pageStart tracks the page: onRefresh resets it, onLoadMore
 * advances it, and load sends it along with userId. A first-page response replaces the list, while
 * later pages append to it. Tapping a row opens QuickJobDetailActivity with that job's jobId.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.MixedListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class JobPostListActivity extends BaseActivity implements XListView.IXListViewListener {

    BaseListView listView;
    MixedListAdapter mAdapter;
    List<Object> list;
    /**
     * Page of the latest request; it starts at DEFAULT_PAGE_START and changes only through
     * onRefresh, onLoadMore and a failed load.
     */
    int pageStart = DEFAULT_PAGE_START;

    // type : post---已经发布  join---已经报名
    private String type = "";
    /**
     * Stays 0 when the "userId" extra is absent.
     */
    private long userId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);

        type = getIntent().getStringExtra("type");
        userId = getIntent().getLongExtra("userId", 0);

        if (type.equals("post"))
            setTitle(getString(R.string.post_job));
        else
            setTitle(getString(R.string.join_job));

        // Any non-zero "title" extra replaces the post or join title with the all-jobs title.
        if (getIntent().getIntExtra("title", 0) != 0)
            setTitle(getString(R.string.all_job));

        list = new ArrayList<>();
        listView = (BaseListView) findViewById(R.id.listView_job_list);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false); //是否有更多数据
        mAdapter = new MixedListAdapter(this, list);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NetPartTimeJob job = (NetPartTimeJob) mAdapter.getItem(position - listView.getHeaderViewsCount());
                Intent intent = new Intent(JobPostListActivity.this, QuickJobDetailActivity.class);
                intent.putExtra("jobId", job.getJobId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests the first page when the window attaches.
        load();
    }

    private void load() {
        JSHttp http = new JSHttp();
        http.putToBody("userId", userId);
        http.putToBody("pageStart", pageStart);
        http.post(type.equals("post") ? "/person/info/getPersonReleaseJobs" : "/person/info/getPersonJoinJobs",
                Resp.JobPosRelListResp.class, new JSHttp.PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp req, JSHttp.ApiResponse response) {
                        if (response.success) {
                            Resp.JobPosRelListResp resp = (Resp.JobPosRelListResp) response;
                            // Clearing only on the first page lets pull-to-refresh replace the
                            // rows while load-more appends to them.
                            if (pageStart == DEFAULT_PAGE_START) {
                                list.clear();
                            }

                            for (NetPartTimeJob job : resp.jobs) {
                                list.add(job);
                            }
                            mAdapter.notifyDataSetChanged();
                            // Passes isLastPage to the list view, which uses it to end the load
                            // and decide whether more pages can be loaded.
                            listView.onLoadEnd(resp.isLastPage);
                        } else {
                            // Undoes the step taken by onLoadMore, never going below the first
                            // page, so the next try asks for the same page.
                            if (pageStart > DEFAULT_PAGE_START)
                                pageStart--;
                            listView.onLoadEnd(false);
                            toast(response.msg);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        pageStart = DEFAULT_PAGE_START;
        load();
    }

    @Override
    public void onLoadMore() {
        // Advances the page before the request; a failed response shows a toast and steps
        // the page back.
        pageStart++;
        load();
    }
}
