/*
 * Shows a job's invitation list in a pull-to-refresh list and colours each row by its state.
 * onCreate reads the job id, wires the list and adapter, then calls load; every later pull calls
 * load again through onStartLoad. Each answer replaces the adapter's whole content, so the list
 * never keeps rows from an earlier answer. The adapter and its Holder only turn a JobInvitation
 * into a row view.
 */
package com.raltator.jobnowchina.ui.activity.postjob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.JobInvitation;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.URLImageView;

/**
 * The invitations a company sent for one of its jobs (JobManagerActivity's "invite" entry): who was
 * invited, when, and whether they agreed. Extra "jobId" (long). The server answers the whole list
 * at once (/job/invite/myInvitedList); pulling down asks again.
 */
public class MyInvitationsActivity extends BaseActivity implements BaseListView.LoadingListener {

    BaseListView mListView;
    InvitationAdapter mAdapter;
    long jobId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invitations);
        setTitle(R.string.my_invitations);
        // A missing extra leaves jobId at 0, and that 0 is then sent to the server as is.
        jobId = getIntent().getLongExtra("jobId", 0L);

        mListView = (BaseListView) getView(R.id.listView);
        mListView.setLoadingListener(this);
        // Load-more at the bottom is off because one request returns every invitation.
        mListView.setPullLoadEnable(false);
        mAdapter = new InvitationAdapter(this);
        mListView.setAdapter(mAdapter);
        // Only the first load shows the blocking indicator; hideLoading in the callback runs on
        // every answer, including the ones a pull starts.
        showLoading(getString(R.string.loading));
        load();
    }

    @Override
    public void onStartLoad() {
        load();
    }

    final void load() {
        JSHttp http = createJSHttp();
        http.putToBody("jobId", jobId);
        http.post(Constant.URL_JOB_INVITATIONS, Resp.JobInvitationResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                if (response.success) {
                    Resp.JobInvitationResp resp = (Resp.JobInvitationResp) response;
                    // Clearing before adding makes a refresh a full replacement; with a null list
                    // the screen ends up empty rather than keeping old rows.
                    mAdapter.removeAll();
                    if (resp.list != null) {
                        mAdapter.add(resp.list);
                    }
                    mAdapter.reload();
                } else {
                    toast(response.msg);
                }
                // Runs on success and failure alike, so the pull-to-refresh header always stops.
                mListView.onLoadEnd(true);
            }
        });
    }

    /** A row: the invited person's avatar and name, the time and the invitation's state. */
    static class InvitationAdapter extends BaseListAdapter<JobInvitation> {

        static class Holder {
            URLImageView avatar;
            TextView name;
            TextView time;
            TextView action;
        }

        InvitationAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            // A recycled row already carries its Holder as tag, so the child views are looked up
            // only when a row is inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.view_job_invitation_item, null);
                holder = new Holder();
                holder.avatar = (URLImageView) view.findViewById(R.id.avatar);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.action = (TextView) view.findViewById(R.id.action);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            JobInvitation item = getItem(position);
            holder.avatar.setUrlString(item.avatar, R.drawable.ico_avatar);
            holder.name.setText(item.name);
            holder.time.setText(item.time);
            holder.action.setText(item.action);
            // Pending invitations stand out; answered ones are greyed.
            boolean pending = TextUtils.isEmpty(item.action) || "邀请中".equals(item.action);
            holder.action.setTextColor(mContext.get().getResources().getColor(
                    pending ? R.color.common_red : R.color.text_gray));
            return view;
        }
    }
}
