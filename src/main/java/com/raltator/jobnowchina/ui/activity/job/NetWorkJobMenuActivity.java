/*
 * Menu screen for net part-time jobs, where onClick routes three buttons by view id. Posting a new
 * job opens PostNetPartTimeJobActivity with a fixed parent tag. The other two buttons first ask
 * the server for the user's existing jobs. They open the next screen only when the returned list
 * is non-empty; otherwise they show a SureDialog explaining why. A failed request shows the
 * server's message as a toast.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.SureDialog;

public class NetWorkJobMenuActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_menu);
        setTitle(R.string.job_net);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.intent_netjob: {
                Intent intent = new Intent(this, PostNetPartTimeJobActivity.class);
                // Parent tag with the fixed id 10001, labeled with the same string used as this
                // screen's title.
                Tag tag = new Tag();
                tag.id = 10001;
                tag.name = this.getString(R.string.job_net);
                intent.putExtra("parentTag", tag);
                startActivity(intent);
            }
            break;
            case R.id.intent_netjob_quchong: {
                checkQuchong();
            }
            break;
            case R.id.intent_netjob_zhuijia: {
                checkZhuijia();
            }
            break;
        }

    }

    /**
     * Shown when the distinct job group query returns no entries, telling the user to create a net
     * part-time job first.
     */
    final void showQuchongDialog() {
        SureDialog dialog = new SureDialog(this);
        dialog.show();
        dialog.setTip("您还没有创建过网络兼职，请先创建后再使用此功能！");
        dialog.setSureText(R.string.i_known);
    }

    /**
     * Shown when the additional job query returns no jobs, telling the user to publish a net
     * part-time job successfully first.
     */
    final void showZhuijiaDialog() {
        SureDialog dialog = new SureDialog(this);
        dialog.show();
        dialog.setTip("您还没有成功发布过网络兼职，请先成功发布后再使用此功能！");
        dialog.setSureText(R.string.i_known);
    }

    /**
     * Posts the distinct job group query with an empty keyword; a non-empty result opens
     * RelateHistoryJobActivity.
     */
    private void checkQuchong() {
        try {
            showLoading();
            JSHttp request = createJSHttp();
            request.putToBody("keyword", "");
            request.post("/job/queryDistinctJobGroupList", Resp.JobGroupListResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp request, JSHttp.ApiResponse apiResp) {
                    hideLoading();
                    // Success is checked before the cast, so a failure reply is only toasted and
                    // never read as a list.
                    if (apiResp.success) {
                        Resp.JobGroupListResp resp = (Resp.JobGroupListResp) apiResp;
                        if (resp.objectList.size() == 0) {
                            showQuchongDialog();
                        } else {
                            Intent intent = new Intent(NetWorkJobMenuActivity.this, RelateHistoryJobActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        toast(apiResp.msg);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts with no body fields; a non-empty job list opens AdditionalJobActivity.
     */
    private void checkZhuijia() {
        try {
            showLoading();
            JSHttp request = createJSHttp();
            request.post("/job/queryJobAdditionalList", Resp.JobListResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp request, JSHttp.ApiResponse apiResp) {
                    hideLoading();
                    if (apiResp.success) {
                        Resp.JobListResp resp = (Resp.JobListResp) apiResp;
                        if (resp.jobs.size() == 0) {
                            showZhuijiaDialog();
                        } else {
                            Intent intent = new Intent(NetWorkJobMenuActivity.this, AdditionalJobActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        toast(apiResp.msg);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
