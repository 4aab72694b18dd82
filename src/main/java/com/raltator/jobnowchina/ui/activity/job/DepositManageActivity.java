/*
 * Shows the deposit account of one job: totals from one request and a list of payments from
 * another. loadData sends both requests at once, each filling its own part of the screen, so
 * either may arrive first. An anonymous adapter draws each payment row with an icon chosen from
 * its type name.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.TransationItem;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.DisplayUtils;

public class DepositManageActivity extends BaseActivity {

    LayoutInflater inflater;
    BaseListAdapter<TransationItem> mAdapter;

    /**
     * Read from the "jobId" extra, defaulting to 0, before loadData runs.
     */
    long mJobId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_manage);

        inflater = LayoutInflater.from(this);

        mAdapter = new BaseListAdapter<TransationItem>(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled row views are reused; a row is inflated only when none is passed in.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.adapter_deposit_manager_item, null);
                TransationItem item = getItem(position);
                ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
                ((TextView) convertView.findViewById(R.id.time)).setText(item.time);
                // typeName is a label, not an image address: its icon is looked up by name.
                int icon = DisplayUtils.getIconByTypeName(item.typeName);
                ((URLImageView) convertView.findViewById(R.id.img)).setImageResource(icon != 0 ? icon : R.drawable.icon_pay_deposit);
                ((TextView) convertView.findViewById(R.id.money)).setText("-" + String.format("%.2f", item.amount) + "元");
                return convertView;
            }
        };

        ((ListView) findViewById(R.id.listView)).setAdapter(mAdapter);

        TextView total = (TextView) findViewById(R.id.total);
        TextView balance = (TextView) findViewById(R.id.balance);
        
        // Placeholders shown until the totals request answers.
        total.setText("￥0.0");
        balance.setText("￥0.0");
        
        mJobId = getIntent().getLongExtra("jobId", 0);

        loadData();
    }

    void loadData() {
        JSHttp jsHttp = new JSHttp(this);
        jsHttp.putToBody("jobId", mJobId);
        jsHttp.post("/job/queryDeposit", Resp.JobDepositResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
                if (!response.success) {
                    toast(response.msg);
                    return;
                }
                Resp.JobDepositResp resp = (Resp.JobDepositResp) response;

                TextView total = (TextView) findViewById(R.id.total);
                TextView balance = (TextView) findViewById(R.id.balance);
                TextView payTotal = (TextView) findViewById(R.id.pay_total);

                total.setText("￥" + String.format("%.2f", resp.total));
                balance.setText("￥" + String.format("%.2f", resp.balance));
                
                // The paid amount is derived as total minus balance. For example, a total of 500
                // and a balance of 320 show ￥180.00.
                payTotal.setText("￥" + String.format("%.2f", resp.total-resp.balance));

            }
        });

        JSHttp jsHttp2 = new JSHttp(this);
        jsHttp2.putToBody("jobId", mJobId);
        jsHttp2.post("/job/fund/getPayForJobList", Resp.JobDepositHistoryResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
                // Rows are appended to whatever the adapter already holds, then the list redraws.
                Resp.JobDepositHistoryResp resp = (Resp.JobDepositHistoryResp) response;

                mAdapter.add(resp.list);
                mAdapter.reload();
            }
        });
    }

}
