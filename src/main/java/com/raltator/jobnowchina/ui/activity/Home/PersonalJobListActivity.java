/*
 * Shows a searchable, filterable, paged list of jobs from the job-list endpoint and opens a job's
 * detail screen when an item is tapped. Three filter tabs open a FilterView panel; the Tag chosen
 * there is stored for that tab and the list reloads from the first page. The search bar opens a
 * SearchDialog, and a non-empty result becomes the keyword. Every reload goes through loadData,
 * which builds the request from the shared keyword, filter tags and pageStart. Its callback either
 * replaces or extends the list that the adapter displays.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.NetPartTimeJobAdapter2;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.widget.FilterView;
import com.raltator.jobnowchina.ui.widget.dialog.SearchDialog;
import com.raltator.jobnowchina.ui.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for clicks, filter results, search results, pull-to-refresh or load-more,
 * and list item taps, so all of these callbacks arrive in this one instance.
 */
public class PersonalJobListActivity extends BaseActivity implements View.OnClickListener, FilterView.OnFiltListener, SearchDialog.SearchResultListenter, XRecyclerView.LoadingListener, XRecyclerView.OnItemClickListener<NetPartTimeJob> {

    /**
     * Comes from the "keyword" extra and may be null; both loadData and initView ignore it while
     * it is null or empty.
     */
    String keyword = "";
    TextView mSearchEd;
    FilterView mFiltContainer;
    /**
     * Filter tab to open at start, from the "postion" extra: 0 opens none, and 1 to 3 open the
     * matching entry of filtItems.
     */
    int postion = 0;
    LinearLayout mLlItem0;
    LinearLayout mLlItem1;
    LinearLayout mLlItem2;
    View[] filtItems = null;
    /**
     * A Tag id of -11 stands for all: loadData leaves job type and area out of the request for
     * such a tag.
     */
    Tag jobFiltItem = null;
    Tag areaFiltItem;
    Tag sortFiltItem = null;
    XRecyclerView xRecyclerView;
    /**
     * Page number sent to the server. Refresh, filter and search reset it, load-more advances it,
     * and a failed later page steps it back.
     */
    int pageStart = DEFAULT_PAGE_START;
    List<NetPartTimeJob> list;
    NetPartTimeJobAdapter2 adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        jobFiltItem = new Tag(-11, getString(R.string.sort_all));
        areaFiltItem = new Tag(-11, getString(R.string.sort_all));
        sortFiltItem = new Tag(0, getString(R.string.sort_new));
        keyword = getIntent().getStringExtra("keyword");
        postion = getIntent().getIntExtra("postion", 0);
        list = new ArrayList<>();
        initView();
        if (postion > 0) {
            // Opens the tab through the same path a tap uses. For example, postion 2 gives
            // filtItems[1], the area tab, which shows panel 102.
            onClick(filtItems[postion - 1]);
        }
    }

    private void initView() {
        findViewById(R.id.actionButton1).setOnClickListener(this);
        mFiltContainer = (FilterView) findViewById(R.id.ll_filter_container);
        mFiltContainer.setListener(this);
        mSearchEd = getTextView(R.id.btn_search);
        if (!TextUtils.isEmpty(keyword)) mSearchEd.setText(keyword);
        findViewById(R.id.fl_search).setOnClickListener(this);
        mLlItem0 = (LinearLayout) getView(R.id.ll_filter_item0);
        mLlItem1 = (LinearLayout) getView(R.id.ll_filter_item1);
        mLlItem2 = (LinearLayout) getView(R.id.ll_filter_item2);
        mLlItem0.setOnClickListener(this);
        mLlItem1.setOnClickListener(this);
        mLlItem2.setOnClickListener(this);
        filtItems = new View[]{mLlItem0, mLlItem1, mLlItem2};
        xRecyclerView = (XRecyclerView) getView(R.id.xrecycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(manager);
        xRecyclerView.setLoadingListener(this);
        // Load-more stays off until a response returns a full page of 15 jobs.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLaodingMoreProgressStyle(22);
        xRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        // The adapter holds this same list, so loadData only changes the list and calls
        // notifyDataSetChanged.
        adapter = new NetPartTimeJobAdapter2(this, list, this);
        xRecyclerView.setAdapter(adapter);
    }


    @Override
    public void onRefresh() {
        pageStart = DEFAULT_PAGE_START;
        loadData();
    }


    @Override
    public void onLoadMore() {
        pageStart++;
        loadData();
    }

    @Override
    public void onItemClick(NetPartTimeJob netPartTimeJob, int position) {
        if (netPartTimeJob != null) {
            Intent intent = new Intent(this, QuickJobDetailActivity.class);
            intent.putExtra("jobId", netPartTimeJob.getJobId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionButton1:
                onBackPressed();
                break;
            case R.id.fl_search://点击搜索
                SearchDialog searchDialog = new SearchDialog(this, this);
                searchDialog.showAnim(new BounceEnter());
                searchDialog.dismissAnim(new SlideBottomExit());
                searchDialog.show();
                break;
            case R.id.ll_filter_item0://点击筛选1
                this.selectTab(v);

                // showWhat receives the code of the previously opened panel, so currentSelect must
                // be updated only after the call.
                mFiltContainer.showWhat(101, currentSelect, jobFiltItem);
                currentSelect = 101;

                break;
            case R.id.ll_filter_item1://点击筛选2
                selectTab(v);
                mFiltContainer.showWhat(102, currentSelect, areaFiltItem);
                currentSelect = 102;
                break;
            case R.id.ll_filter_item2://点击筛选3
                selectTab(v);
                mFiltContainer.showWhat(103, currentSelect, sortFiltItem);
                currentSelect = 103;
                break;
        }
    }

    /**
     * Code of the last opened filter panel: 101 is job type, 102 is area and 103 is sort.
     * onFiltResult uses it to decide which tag a result belongs to. It starts at 0.
     */
    int currentSelect;

    @Override
    public void onFiltResult(Tag filtItem) {
        // With currentSelect still 0, a result changes no tag but the list still reloads from the
        // first page.
        switch (currentSelect) {
            case 101:
                jobFiltItem = filtItem;
                getTextView(R.id.tv_item0).setText(filtItem.name);
                break;
            case 102:
                areaFiltItem = filtItem;
                getTextView(R.id.tv_item1).setText(filtItem.name);
                break;
            case 103:
                sortFiltItem = filtItem;
                getTextView(R.id.tv_item2).setText(filtItem.name);
                break;
        }
        pageStart = DEFAULT_PAGE_START;
        loadData();
    }

    @Override
    public void onFiltDismiss() {
        // mSearchEd is not one of the three tabs, so this clears the selected state of all of
        // them.
        this.selectTab(mSearchEd);
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoadFinish() {

    }



    private void selectTab(View v) {
        View[] views = new View[]{mLlItem0, mLlItem1, mLlItem2};
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            // Only the view passed in stays selected, compared by identity.
            view.setSelected(view == v);
        }
    }

    @Override
    public void OnSearchResult(String result) {
        // An empty result leaves the keyword, the search text and the list unchanged.
        if (!TextUtils.isEmpty(result)) {
            mSearchEd.setText(result);
            keyword = result;
            pageStart = DEFAULT_PAGE_START;
            loadData();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first load starts when the window attaches, after onCreate has built the filters,
        // the list and the adapter.
        loadData();
    }

    private void loadData() {
        try {
            showLoading();
            final JSHttp http = new JSHttp();
            http.putToBody("cityCode", App.getInstance().cityName);
            // The default tags made in onCreate have id -11, so no job type is sent until the user
            // picks one.
            if (jobFiltItem != null && jobFiltItem.id != -11) {
                http.putToBody("jobType", jobFiltItem.getName());
            }

            http.putToBody("latitude", App.getInstance().latitude);
            http.putToBody("longitude", App.getInstance().longitude);
            if (areaFiltItem != null && areaFiltItem.id != -11)
                http.putToBody("cityArea", areaFiltItem.getName());

            if (!TextUtils.isEmpty(keyword)) http.putToBody("keyWord", keyword);
            // onCreate always sets sortFiltItem, so orderBy is sent on every request and defaults
            // to id 0.
            if (sortFiltItem != null) http.putToBody("orderBy", sortFiltItem.getId());
            http.putToBody("pageStart", pageStart);
            http.putToBody("pageSize", 15);
            http.post("/enterprise/base/jobListQuery", Resp.HomeJobResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                    hideLoading();
                    // Page 1 replaces the list and ends the pull-to-refresh; any other page
                    // appends to the list and ends load-more.
                    if (pageStart == 1) {
                        list.clear();
                        xRecyclerView.refreshComplete();
                    } else {
                        xRecyclerView.loadMoreComplete();
                    }

                    if (response.success) {
                        Resp.HomeJobResp resp = ((Resp.HomeJobResp) response);

                        // A page with fewer than 15 jobs leaves the load-more setting as it was.
                        if (resp.jobs.size() >= 15) {
                            xRecyclerView.setLoadingMoreEnabled(true);
                        }

                        list.addAll(resp.jobs);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // Steps pageStart back so that the next load-more asks for the failed page
                        // again.
                        if (pageStart > DEFAULT_PAGE_START)
                            pageStart--;
                        if (adapter != null) adapter.notifyDataSetChanged();
                        toast(response.msg);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while building or sending the request are only printed, and the list
            // keeps its current content.
            e.printStackTrace();
        }
    }


}
