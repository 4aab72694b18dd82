/*
 * Shows one page of up to 20 jobs of business type 1 from the job-list endpoint, with
 * pull-to-refresh but no paging. Tapping a job opens its detail screen. loadData sends empty
 * filters along with the current city and location, and its callback replaces the list that the
 * adapter shares. A load runs when the window attaches and again on each refresh.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.NetPartTimeJobAdapter2;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class QuickMoneyActivity extends BaseActivity implements XRecyclerView.LoadingListener, XRecyclerView.OnItemClickListener<NetPartTimeJob> {


    XRecyclerView recyclerView;
    /**
     * Nothing here changes this value, so every response counts as a first page and replaces the
     * list.
     */
    int pageStart = DEFAULT_PAGE_START;
    List<NetPartTimeJob> list;

    NetPartTimeJobAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick);
        list = new ArrayList<>();
        setTitle("已关联工作");
        recyclerView = (XRecyclerView) getView(R.id.xrecycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadingListener(this);
        // Load-more stays off and onLoadMore does nothing, so only the first page is ever shown.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        // The adapter displays this same list, so the callback changes it in place and then
        // notifies the adapter.
        adapter = new NetPartTimeJobAdapter2(this, list, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadData();
    }

    private void loadData() {
        try {
            showLoading();

            final JSHttp http = new JSHttp();
            http.putToBody("cityCode", App.getInstance().cityName);
            // The request is fixed: empty job type, area and keyword, the first page, 20 items and
            // business type 1.
            http.putToBody("jobType", "");
            http.putToBody("latitude", App.getInstance().latitude);
            http.putToBody("longitude", App.getInstance().longitude);
            http.putToBody("cityArea", "");
            http.putToBody("keyWord", "");
            http.putToBody("pageStart", DEFAULT_PAGE_START);
            http.putToBody("pageSize", 20);
            http.putToBody("jobBussinessType", 1);

            http.post("/enterprise/base/jobListQuery", Resp.HomeJobResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                    hideLoading();
                    // Clearing before the success check means a failed request leaves the screen
                    // empty.
                    if (pageStart == DEFAULT_PAGE_START) {
                        list.clear();
                        recyclerView.refreshComplete();
                    }
                    if (response.success) {
                        list.addAll(((Resp.HomeJobResp) response).jobs);
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        // The cleared list is redrawn before the error message from the response
                        // is shown.
                        if (adapter != null) adapter.notifyDataSetChanged();
                        toast(response.msg);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(NetPartTimeJob netPartTimeJob, int position) {
        // A tap with no job object does nothing; otherwise the job id is passed under "jobId".
        if (netPartTimeJob != null) {
            Intent intent = new Intent(this, QuickJobDetailActivity.class);
            intent.putExtra("jobId", netPartTimeJob.getJobId());
            startActivity(intent);
        }
    }
}
