/*
 * Manages one posted job that arrives as the "job" extra. The screen is a six-tab pager, one
 * StaffListFragment per staff status, with a title bar, an FAQ-count badge and buttons that open
 * related screens keyed by the job id. onCreate reads the job, builds the tabs in initView and,
 * when "needLoad" is set, refreshes the job from /job/getJobDetail. Each onResume re-queries the
 * FAQ count. The first focus on a job with closeType 2 shows a one-time mask overlay. Fragments
 * can push per-tab counts through setBadge, and pressing back returns RESULT_OK to the caller.
 */
package com.raltator.jobnowchina.ui.activity.postjob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.ModelHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.RespModel;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.Html5Activity;
import com.raltator.jobnowchina.ui.activity.job.DepositManageActivity;
import com.raltator.jobnowchina.ui.activity.job.JobSettingActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.ChatActivity;
import com.raltator.jobnowchina.ui.fragment.StaffListFragment;
import com.raltator.jobnowchina.ui.widget.MaskLayout;
import com.raltator.jobnowchina.ui.widget.indicator.ColorBar;
import com.raltator.jobnowchina.ui.widget.indicator.IndicatorViewPager;
import com.raltator.jobnowchina.ui.widget.indicator.OnTransitionTextListener;
import com.raltator.jobnowchina.ui.widget.indicator.ScrollIndicatorView;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.util.PreferenceUtil;

public class JobManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Staff status codes sent to the tab fragments. COMMENTTED is 5 and EXITED is 4, so their
     * order in states differs from their numeric order.
     */
    public static final int STATUS_IN_APPLY = 0;
    public static final int STATUS_IN_WORK = 1;
    public static final int STATUS_TO_PAY = 2;
    public static final int STATUS_TO_COMMENT = 3;
    public static final int STATUS_COMMENTTED = 5;
    public static final int STATUS_EXITED = 4;
    /**
     * Only initView compares the job's status against this value, to switch the screen to its
     * closed layout.
     */
    private static final int STATUS_CLOSED = 6;

    private int[] tabName;
    IndicatorViewPager indicatorViewPager;

    ScrollIndicatorView indicator;
    LayoutInflater inflate;
    FloatingActionButton fab;
    NetPartTimeJob job;

    private int pageStart = DEFAULT_PAGE_START;

    private int status;
    private int number;
    /**
     * Maps tab index to the status each fragment receives, in the same order as tabName. Tab 4
     * therefore sends 5 and tab 5 sends 4.
     */
    private int[] states = {STATUS_IN_APPLY, STATUS_IN_WORK, STATUS_TO_PAY, STATUS_TO_COMMENT, STATUS_COMMENTTED, STATUS_EXITED};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_manager);
        setTitle(R.string.my_post_job);
        // The tab labels, parallel to states. Their length (six) sets both the page count and the
        // number of tabs setBadge updates.
        tabName = new int[]{R.string.applying, R.string.working, R.string.wait_pay, R.string.wait_comment, R.string.already_comment, R.string.exited};
        // initView calls job.getStatus() before the null check below, so this extra is required.
        job = (NetPartTimeJob) getIntent().getSerializableExtra("job");

        initView();
        if (job != null) {
            setTitle(job.getTitle());
        }
        // The title first comes from the passed job; loadJob replaces it when the fresh copy
        // arrives.
        if (getIntent().getBooleanExtra("needLoad", false)) {
            loadJob();
        }
    }

    public NetPartTimeJob getJob() {
        return job;
    }

    /**
     * FAQ count badge. It is bound in initView and updated by loadFAQCount.
     */
    TextView numberTV;

    @Override
    protected void onResume() {
        super.onResume();
        // The count is fetched on every resume, so the badge is current after returning from
        // another screen such as the FAQ page.
        loadFAQCount();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The mask appears only once. It needs window focus, the preference flag still unset and a
        // job with closeType 2, and the flag is written right after showing it. The overlay points
        // at the right title button, which opens the job settings.
        if (hasFocus && !PreferenceUtil.getBoolean("job_manager_mask", false) && job.closeType == 2) {
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            MaskLayout maskLayout = (MaskLayout) View.inflate(getApplicationContext(),
                    R.layout.view_mask_jobnow, null);
            maskLayout.addToParent(viewGroup);
            maskLayout.setAnchor(getTitleBar().getRightTextButton());
            PreferenceUtil.putBoolean("job_manager_mask", true);
        }
    }

    private void loadJob() {
        JSHttp jsHttp = createJSHttp();
        jsHttp.putToBody("jobId", job.getJobId());
        jsHttp.post("/job/getJobDetail", Resp.JobDetailResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                try {
                    Resp.JobDetailResp resp = (Resp.JobDetailResp) response;
                    if (resp.success) {
                        // Swaps in the server's copy of the job, so later clicks and the settings
                        // screen use it. A failed request keeps the object that came from the
                        // intent. The tabs, already built, are not rebuilt.
                        job = resp.job;
                        if (job != null)
                            setTitle(job.getTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadFAQCount() {
        ModelHttp http = new ModelHttp() {
            @Override public void onResponse(RespModel respModel) {
                if (respModel.success) {
                    Count resp = (Count) respModel;
                    // A positive count shows the number; zero hides the badge with GONE. A
                    // non-success response leaves the badge as it was.
                    if (resp.count > 0) {
                        numberTV.setVisibility(View.VISIBLE);
                        numberTV.setText("" + resp.count);
                    } else {
                        numberTV.setVisibility(View.GONE);
                    }
                }
            }
        };
        http.putToBody("jobId", job.getJobId());
        http.post("/job/jobFAQCountQuery", Count.class);
    }

    /**
     * Response model for the FAQ count, passed to post so the reply is parsed into this type.
     */
    public static class Count extends RespModel {
        public int count;
    }

    void initView() {
        View inviteBtn = findViewById(R.id.job_invite);

        // A closed job (status 6) greys out and disables the invite button, shows the spreadsheet
        // entry and hides the FAQ entry.
        if (job.getStatus() == STATUS_CLOSED) {
            inviteBtn.setEnabled(false);
            AppUtils.setGrayscale(inviteBtn, true);
            getView(R.id.job_excel).setVisibility(View.VISIBLE);
            getView(R.id.job_zixun).setVisibility(View.GONE);
        }
        numberTV = (TextView)getView(R.id.number);

        ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        indicator.setScrollBar(new ColorBar(JobManagerActivity.this, getResources().getColor(R.color.common_red), 5));
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, R.color.common_red, R.color.text_dark_color));
        // Keeps one neighbouring page alive on each side of the current one.
        viewPager.setOffscreenPageLimit(1);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        inflate = LayoutInflater.from(this.getApplicationContext());

        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        fab = (FloatingActionButton) getView(R.id.fab_ok);
        // The button starts hidden and appears only on tab index 2. That index is compared against
        // STATUS_TO_PAY, which matches because states[2] is also 2.
        fab.hide(false);
        fab.setOnClickListener(this);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                if (currentItem==STATUS_TO_PAY) {
                    fab.show();
                }
                else {
                    fab.hide();
                }
            }
        });
    }

    /**
     * Counts above 99 show as "99+", so 150 becomes "99+". A count of 0 is still written but made
     * INVISIBLE, which keeps the tab's layout space, unlike GONE.
     */
    public void setBadgeNumber(TextView number, int n) {
        if (n > 99) {
            number.setText("99+");
        } else {
            number.setText("" + n);
        }
        number.setVisibility(n > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * numbers must hold at least tabName.length entries. A shorter array throws partway through;
     * the exception is caught and printed, and the tabs before it keep their new values.
     */
    public void setBadge(int[] numbers) {
        try {
            for (int i = 0; i < tabName.length; i++) {
                TextView number = (TextView) indicator.getItemView(i).findViewById(R.id.number);
                setBadgeNumber(number, numbers[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void resetStyle() {
    }

    /**
     * Builds each tab header from tabName and each page as a fresh StaffListFragment.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabName.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // An existing tab view is reused when the indicator supplies one; otherwise one is
            // inflated.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.view_tabindicator_item, container, false);
            }

            TextView tabTextView = (TextView) convertView.findViewById(R.id.text);
            TextView tabNumberView = (TextView) convertView.findViewById(R.id.number);

            tabTextView.setText(getString(tabName[position]));
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page gets its status code and label through arguments rather than setters.
            StaffListFragment fragment = new StaffListFragment();
            Bundle args = new Bundle();
            args.putInt("status", states[position]);
            args.putString("TAB_NAME", getString(tabName[position]));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            //这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED,
            // 表示数据没变化不用更新.notifyDataChange的时候重新调用getViewForPage
            return PagerAdapter.POSITION_NONE;
        }

    }

    @Override
    public void onClick(View v) {
        // Each case opens another screen keyed by jobId. The spreadsheet entry and the floating
        // button both open SendExcelActivity with the job id and title.
        switch (v.getId()) {
            case R.id.job_detail:
                Intent intent = new Intent(this, QuickJobDetailActivity.class);
                intent.putExtra("jobId", job.getJobId());
                startActivity(intent);
                break;
            case R.id.job_invite:
                Intent intentInvitationList = new Intent(this, MyInvitationsActivity.class);
                intentInvitationList.putExtra("jobId", job.getJobId());
                startActivity(intentInvitationList);
                break;
            case R.id.job_deposit:
                Intent depositIntent = new Intent(this, DepositManageActivity.class);
                depositIntent.putExtra("jobId", job.getJobId());
                startActivity(depositIntent);
                break;
            case R.id.job_excel:
                Intent postExcelIntent = new Intent(this, SendExcelActivity.class);
                postExcelIntent.putExtra("jobId", job.getJobId());
                postExcelIntent.putExtra("jobTitle", job.getTitle());
                startActivity(postExcelIntent);
                break;
            case R.id.job_zixun:
                Html5Activity.Params params = new Html5Activity.Params();
                // The FAQ page opens in Html5Activity with jobId and mode "1" passed as extra
                // parameters.
                params.url = Constant.URL_JOB_FAQ_PAGE;
                params.title = getString(R.string.zixun);
                params.extraParams.put("jobId", String.valueOf(job.getJobId()));
                params.extraParams.put("mode", "1");

                Intent messageIntent = new Intent(this, Html5Activity.class);
                messageIntent.putExtra("Params", params);
                startActivity(messageIntent);
                break;
            case R.id.fab_ok:
                Intent exceIntent = new Intent(this, SendExcelActivity.class);
                exceIntent.putExtra("jobId", job.getJobId());
                exceIntent.putExtra("jobTitle", job.getTitle());
                startActivity(exceIntent);
                break;
            default:
                break;
        }
    }
    /**
     * Posts the job id with accountType 2 to /chat/chat. On success it opens ChatActivity in group
     * mode with the returned chat item and logs the owner uid and the current uid. On failure it
     * shows the server message.
     */
    private void createGroupChat() {
        showLoading(getString(R.string.loading));
        JSHttp http = new JSHttp();
        http.putToBody("id", job.getJobId());
        http.putToBody("accountType", 2);
        http.post("/chat/chat", Resp.ChatResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse response) {
                hideLoading();
                if (response.success) {
                    Resp.ChatResp resp = (Resp.ChatResp) response;
                    Intent intent = new Intent(JobManagerActivity.this, ChatActivity.class);
                    intent.putExtra("MessageListItem", resp.chatItem);
                    intent.putExtra("isGroupChat", true);
                    Logger.error(" getOwnerUid ", "" + resp.chatItem.getOwnerUid());
                    Logger.error(" uid ", "" + User.getUser().getCurUid());
                    startActivity(intent);
                } else
                    toast(response.msg);
            }
        });
    }

    @Override
    public void onRightButtonPressed() {
        // Passes the whole job object, possibly the refreshed copy from loadJob, to the settings
        // screen.
        Intent intent = new Intent(this, JobSettingActivity.class);
        intent.putExtra("job", job);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
