/*
 * Lists job-seeker intentions of business type 1 from the person-list endpoint: one page of up to
 * 20, with pull-to-refresh. Tapping an item opens a person's detail screen. loadData posts fixed,
 * mostly empty criteria plus the current city and location. Its callback clears and refills the
 * list the adapter shares. Loading runs when the window attaches and on each refresh.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.JobIntentAdapter2;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class QuickRecruitActivity extends BaseActivity implements XRecyclerView.LoadingListener, XRecyclerView.OnItemClickListener<JobIntent> {

    XRecyclerView recyclerView;

    /**
     * Nothing here changes this value, so each response is treated as the first page and replaces
     * the list.
     */
    int pageStart = DEFAULT_PAGE_START;
    List<JobIntent> list;

    JobIntentAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick);
        list = new ArrayList<>();
        setTitle(getString(R.string.cm_title_quick_money));
        recyclerView = (XRecyclerView) getView(R.id.xrecycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadingListener(this);
        // Load-more stays off and onLoadMore is empty, so paging never happens.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        // The adapter shows this same list, so the callback only changes it and calls
        // notifyDataSetChanged.
        adapter = new JobIntentAdapter2(this, list, this);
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
            JSHttp http = new JSHttp();
            // Area, intention, keyword and ordering are sent empty. The request always asks for
            // the first page of 20 with business type 1.
            http.putToBody("cityArea", "");
            http.putToBody("cityCode", App.getInstance().cityName);
            http.putToBody("intention", "");
            http.putToBody("keyWord", "");
            http.putToBody("latitude", App.getInstance().latitude);
            http.putToBody("longitude", App.getInstance().longitude);
            http.putToBody("orderBy", "");
            http.putToBody("pageSize", 20);
            http.putToBody("pageStart", DEFAULT_PAGE_START);
            http.putToBody("intentionBuissnessType", 1);

            http.post("/enterprise/base/findPersonListQuery", Resp.HomeIntnetResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                    hideLoading();
                    // The list is cleared before the success check, so a failed request leaves it
                    // empty.
                    if (pageStart == DEFAULT_PAGE_START) {
                        list.clear();
                        recyclerView.refreshComplete();
                    }
                    if (response.success) {
                        Resp.HomeIntnetResp resp = ((Resp.HomeIntnetResp) response);
                        // The intentions of the response are added to the emptied list, and the
                        // adapter is then told to redraw.
                        list.addAll(resp.intents);
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        if (adapter != null) adapter.notifyDataSetChanged();
                        // The adapter is still notified so that the cleared list is redrawn before
                        // the error text from the response is shown.
                        toast(response.msg);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(JobIntent jobIntent, int position) {
        if (jobIntent != null) {
            Intent intent = new Intent(this, PersonDetailActivity.class);
            // Putting an object extra compiles only for Serializable or Parcelable types, so
            // JobIntent is one of them; the whole object travels under "person".
            intent.putExtra("person", jobIntent);
            startActivity(intent);
        }
    }
}
