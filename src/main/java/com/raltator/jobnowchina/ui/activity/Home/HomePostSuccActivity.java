/*
 * Shows a list of recommended part-time jobs. The list comes from the "data" extra, or, when that
 * extra is absent, from the /job/systemPushNetWorks request. Tapping a row opens
 * QuickJobDetailActivity for that job's jobId, and back and both title buttons go through
 * returnHome.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.MixedListAdapter;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class HomePostSuccActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    MixedListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; the request appends into it and notifies the adapter, so
     * it must stay the same instance.
     */
    List<Object> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_succ);
        int title = R.string.intent_detail;
        setTitle(title);     

        listView = (ListView) getView(R.id.listView);
        listView.setOnItemClickListener(this);
        list = new ArrayList<>();
        // A null extra triggers the request; otherwise the passed jobs fill the list directly.
        List<NetPartTimeJob> recJobs = (List<NetPartTimeJob>) getIntent().getSerializableExtra("data");
        if (recJobs == null) {
            load();
        } else {
            for (NetPartTimeJob job : recJobs) {
                list.add(job);
            }
        }
        mAdapter = new MixedListAdapter(this, list);
        listView.setAdapter(mAdapter);
    }

    private void load() {
        JSHttp http = new JSHttp();
        http.post("/job/systemPushNetWorks", Resp.RecJobListResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp req, JSHttp.ApiResponse response) {

                // A failed response is ignored with no message; an exception while copying the
                // jobs, such as a missing jobs list, is only logged.
                try {
                    if (response.success) {

                        Resp.RecJobListResp resp = (Resp.RecJobListResp) response;
                        for (NetPartTimeJob job : resp.jobs) {
                            list.add(job);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Logger.error("", e.getMessage());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Subtracts the header rows so the list position maps to the adapter index.
        NetPartTimeJob job = (NetPartTimeJob) mAdapter.getItem(pos - listView.getHeaderViewsCount());
        Intent intent = new Intent(HomePostSuccActivity.this, QuickJobDetailActivity.class);
        intent.putExtra("jobId", job.getJobId());
        startActivity(intent);
    }

    @Override
    public void onRightButtonPressed() {
        returnHome();
    }

    @Override
    public void onLeftButtonPressed() {
        returnHome();
    }

    @Override
    public void onBackPressed() {
        returnHome();
    }

    /**
     * Back, left and right buttons all finish every activity except HomeActivity (the
     * home screen), then broadcast "viewpager_select_1" to its receivers.
     */
    private void returnHome() {
        ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class, null);
        sendBroadcast(new Intent("viewpager_select_1"));
        finish();
    }
}
