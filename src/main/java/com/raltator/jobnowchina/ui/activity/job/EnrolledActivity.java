/*
 * Lists the people who signed up for a job, with pull-to-refresh and load-more paging, and opens a
 * person's details on tap. The page counter lives on the adapter: refresh resets it, load-more
 * increments it before requesting, and a failed response rolls it back. load sends the job id and
 * the page, then either replaces the rows (first page) or appends to them.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.EnrolledAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.xlist.XListView;
import com.raltator.jobnowchina.util.Logger;

/**
 * 已报名列表
 */
public class EnrolledActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * The row model for this list. onItemClick casts adapter items to it but reads only uid.
     */
    public static class EnrolledPerson {
        public long uid;
        public String imageUrl;
        public String name;
        public String gender;
        public int age;
        public String isAuthen;
    }

    BaseListView mListView;
    EnrolledAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrolled);
        setTitle(R.string.enrolled);

        mListView = (BaseListView) getView(R.id.listView_job_list);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter = new EnrolledAdapter<>(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first page is requested once the window is attached.
        load(DEFAULT_PAGE_START);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts the counter so that the next load-more asks for the second page.
        mAdapter.page = DEFAULT_PAGE_START;
        load(DEFAULT_PAGE_START);
    }

    @Override
    public void onLoadMore() {
        mAdapter.page++;
        load(mAdapter.page);
    }

    private void load(final int pageStart) {
        JSHttp jsHttp = new JSHttp();
        // Sends 1 as the job id when the extra is missing.
        jsHttp.putToBody("jobId", getIntent().getLongExtra("jobId", 1l));
        jsHttp.putToBody("pageStart", pageStart);
        jsHttp.post("/job/getSignUpList", Resp.EnrolledListResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
                try {
                    Resp.EnrolledListResp resp = (Resp.EnrolledListResp) response;
                    if (resp.success) {
                        // A first-page response replaces the rows, so a refresh does not duplicate
                        // them.
                        if (pageStart == DEFAULT_PAGE_START) {
                            mAdapter.removeAll();
                        }
                        // A null list leaves both the rows and the loading state unchanged.
                        if (resp.list != null) {
                            mAdapter.add(resp.list);
                            mAdapter.notifyDataSetChanged();
                            mListView.onLoadEnd(resp.isLastPage);
                        }
                    } else {
                        // Rolls back the increment: if page 3 fails, the counter returns to 2 and
                        // the next load-more asks for page 3 again.
                        if (mAdapter.page > DEFAULT_PAGE_START)
                            mAdapter.page--;
                        mListView.onLoadEnd(false);
                    }
                } catch (Exception e) {
                    // Any exception in handling, including a failed cast, is only logged.
                    Logger.error("", e.getMessage());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift list positions, so they are subtracted to index the adapter.
        position -= mListView.getHeaderViewsCount();
        EnrolledPerson ep = (EnrolledPerson) mAdapter.getItem(position);

        // Only the uid is copied into the Person handed to the detail screen.
        Person person = new Person();
        person.uid = ep.uid;

        Intent intent = new Intent(this, PersonDetailActivity.class);
        intent.putExtra("person", person);
        startActivity(intent);
    }

}
