/*
 * Shows a paged list of a user's practice jobs and the evaluation tags on each. onAttach requests
 * page 1 at once, and onStartLoad requests whatever page BaseListView reports. loadData fills in
 * uid from the current user when it is still 0, then posts uid and page number. LoadDataListener
 * merges each reply into mAdapter and tells listView whether more pages exist. Back presses remove
 * this fragment with a fade-in and slide-out-right animation.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.FlowLayout;

public class JobPlatformsFragment extends ActivityFragment implements BaseListView.LoadingListener {

    PlatformAdapter<NetPartTimeJob> mAdapter;
    BaseListView listView;
    /**
     * Public so a caller can choose whose jobs to show before attach. A value of 0 means the
     * current user; it is resolved on the first load and then kept.
     */
    public long uid;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_job_platforms;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.listView = (BaseListView)findViewById(R.id.listView);
        this.listView.setLoadingListener(this);
        this.listView.setPullLoadEnable(false);
        this.mAdapter = new PlatformAdapter<>(getContext());
        this.listView.setAdapter(this.mAdapter);
        getTitleBar().getTextView().setText(R.string.job_platform);
        getTitleBar().getLeftButton()
                .setOnClickListener(new TitleBackClickListener(this));
        view.setOnTouchListener(new RootTouchListener(this));
        return view;
    }

    @Override
    public boolean onBackPressed()
    {
        // The fragment removes itself, and returning true reports the back press as handled.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.slide_out_right)
                .remove(this)
                .commit();
        return true;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // This runs before onCreateView, so the first request goes out before mAdapter and
        // listView exist. LoadDataListener only touches them once the reply arrives.
        loadData(1);
    }

    void loadData(int pageStart)
    {
        if (this.uid == 0L) {
            this.uid = User.getUser().getCurUid();
        }
        showLoading(getString(R.string.loading));
        JSHttp http = new JSHttp(getContext());
        http.putToBody("systemUid", Long.valueOf(this.uid));
        http.putToBody("pageStart", Integer.valueOf(pageStart));
        http.post("/personalResume/getPracticeJobs", Resp.PlatformJobsResp.class, new LoadDataListener(this,pageStart));
    }

    @Override
    public void onStartLoad()
    {
        loadData(this.listView.getPage());
    }

    /**
     * Row adapter for NetPartTimeJob items. The type parameter is nominal, since getView casts
     * every item to NetPartTimeJob.
     */
    public class PlatformAdapter<T>
            extends BaseListAdapter<T>
    {
        public PlatformAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // convertView is reused when given, so every visibility below is set both ways to undo
            // state left over from a previous row.
            if (view == null) {
                view = LayoutInflater.from(this.mContext.get()).inflate(R.layout.view_job_platform, null);
            }
            NetPartTimeJob job = (NetPartTimeJob)getItem(position);

            TextView titleView = (TextView)view.findViewById(R.id.title);
            // With no enterprise name, both the title and the di view beside it are hidden.
            if (TextUtils.isEmpty(job.getEnterpriseName()))
            {
                titleView.setVisibility(View.GONE);
                view.findViewById(R.id.di).setVisibility(View.GONE);
            }
            else
            {
                titleView.setText(job.getEnterpriseName());
                titleView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.di).setVisibility(View.VISIBLE);
            }
            ((TextView)view.findViewById(R.id.title2)).setText(job.getTitle());
            ((TextView)view.findViewById(R.id.time)).setText(AppUtils.formatTime(job.getUpdateTime(), "yyyy-MM"));
            ((TextView)view.findViewById(R.id.content)).setText(new StringBuilder().append(job.role == 1 ? "个人" : "企业").append("评价:").toString());
            ((FlowLayout)view.findViewById(R.id.textView1)).addDisplayAll(job.descTagList, R.color.color_orange_text);
            // Tags are bound before this check. With no tags, both the tag flow and its label are
            // hidden. The label reads "个人评价:" for role 1 and "企业评价:" for any other role.
            if (AppUtils.sizeOfCollection(job.descTagList) == 0)
            {
                view.findViewById(R.id.textView1).setVisibility(View.GONE);
                view.findViewById(R.id.content).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.content).setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
