/*
 * Shows the first page of jobs from the job list query for the app's current city and coordinates,
 * appending them to a list backing a MixedListAdapter and showing how many arrived. Tapping a row
 * opens the job detail. Both title-bar buttons finish every stacked activity except HomeActivity
 * and this one, then finish this one.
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
import com.raltator.jobnowchina.adapter.MixedListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RecommendJobListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    MixedListAdapter mAdapter;
    /**
     * The response handler appends to this list and then notifies mAdapter, so the adapter must be
     * built on this same instance.
     */
    List<Object> list;
    TextView num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_jobs);
        setTitle(R.string.recomand);

        num = (TextView) getView(R.id.text2);
        listView = (ListView) getView(R.id.listView);
        listView.setOnItemClickListener(this);
        list = new ArrayList<Object>();
        mAdapter = new MixedListAdapter(this, list);
        listView.setAdapter(mAdapter);
        // The adapter is attached empty before the request starts, so rows appear as soon as the
        // reply arrives.
        loadData();
    }

    public void loadData() {
        try {
            JSHttp mHttp = new JSHttp();
            // The cityCode parameter is filled from the app's cityName value.
            mHttp.putToBody("cityCode", App.getInstance().cityName);
            mHttp.putToBody("jobType", "");
            mHttp.putToBody("latitude", App.getInstance().latitude);// 纬度
            mHttp.putToBody("longitude", App.getInstance().longitude);// 经度
            mHttp.putToBody("cityArea", "");
            mHttp.putToBody("keyWord", "");
            // Only the first page is requested, 20 items, with empty job type, area and keyword
            // filters and business type 0.
            mHttp.putToBody("pageStart", DEFAULT_PAGE_START);
            mHttp.putToBody("pageSize", 20);
            mHttp.putToBody("jobBussinessType", 0);
            mHttp.post("/enterprise/base/jobListQuery", Resp.HomeJobResp.class, new JSHttp.PostResponseListener() {

                @Override
                public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                    try {
                        if (response.success) {
                            Resp.HomeJobResp resp = (Resp.HomeJobResp) response;
                            for (NetPartTimeJob item : resp.jobs) {
                                list.add(item);
                            }

                            // Notifying after the adds makes the ListView redraw with the appended
                            // rows.
                            mAdapter.notifyDataSetChanged();
                            // Shows the total list size, for example "20" after one full page;
                            // concatenating with "" turns the int into text.
                            num.setText(""+list.size());

                        }
                    } catch (Exception e) {
                        Logger.error("", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Header views are subtracted so a tap maps to the adapter index; with one header,
        // position 3 becomes item 2.
        NetPartTimeJob item = (NetPartTimeJob) mAdapter.getItem(position - listView.getHeaderViewsCount());
        Intent intent = new Intent(this, QuickJobDetailActivity.class);
        intent.putExtra("jobId", item.getJobId());
        startActivity(intent);
    }

    @Override
    public void onRightButtonPressed() {
        // Clears the stack down to HomeActivity and this screen, then finishes this screen too,
        // leaving the home screen; the left button does the same.
        ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class, RecommendJobListActivity.class);
        this.finish();
    }

    @Override
    public void onLeftButtonPressed() {
        ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class, RecommendJobListActivity.class);
        this.finish();
    }
}
