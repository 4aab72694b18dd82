/*
 * Shows a personal center screen as a full-screen fragment inside an activity, with a row of
 * job-count badges and a set of menu cells that route taps to other screens. The fragment loads
 * profile data and counts from one of two endpoints, chosen by whether the logged-in user is a
 * company, then rebuilds the badge row through reloadJobNumbers. onResume and a broadcast receiver
 * for "ACTION_USER_STATE_CHANGE" both trigger loadData, while a logged-out onResume switches the
 * header to its not-logged-in state. onClick sends logged-out users to login first, hands badge
 * taps to onJobBadgeClick and dispatches other views by id, with checkUser gating job posting
 * behind login, complete info and, for persons, passed authentication.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.ModelHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.RespModel;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthIntroActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthStatusActivity;
import com.raltator.jobnowchina.ui.activity.common.Html5Activity;
import com.raltator.jobnowchina.ui.activity.job.PostQuickJobActivity;
import com.raltator.jobnowchina.ui.activity.jobin.JobInActivity;
import com.raltator.jobnowchina.ui.activity.postjob.MyPostJobListActivity;
import com.raltator.jobnowchina.ui.activity.resume.CompanyCompleteInfoActivity;
import com.raltator.jobnowchina.ui.activity.resume.EducationActivity;
import com.raltator.jobnowchina.ui.activity.resume.JobExpActivity;
import com.raltator.jobnowchina.ui.activity.resume.EditResumeIntentActivity;
import com.raltator.jobnowchina.ui.activity.resume.MyResumeActivity;
import com.raltator.jobnowchina.ui.activity.resume.PersonalCompleteInfoActivity;
import com.raltator.jobnowchina.ui.activity.resume.VedioIntroduceActivity;
import com.raltator.jobnowchina.ui.activity.score.ScoreActivity;
import com.raltator.jobnowchina.ui.activity.wallet.WalletActivity;
import com.raltator.jobnowchina.ui.fragment.JobTabFragment;
import com.raltator.jobnowchina.ui.widget.BadgeButton;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.ListCellView;
import com.raltator.jobnowchina.ui.widget.URLImageView;

/**
 * Hosts PersonalCenterFragment in the shared fragment container layout.
 */
public class PersonalCenterActivity extends BaseActivity {

    PersonalCenterFragment mFragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // Hides the activity's title bar; the fragment sets its own title text and right button
        // through getTitleBar in onCreateView.
        this.getTitleBar().setVisibility(View.GONE);
        mFragment = new PersonalCenterFragment();
        mFragment.showBack(true);
        addFragment(R.id.fragment_container, mFragment);
    }

    /**
     * Implements OnClickListener so a single onClick serves the header, the menu cells and the
     * badge buttons built at runtime.
     */
    public static class PersonalCenterFragment extends ActivityFragment implements View.OnClickListener {

        URLImageView mAvatarView;
        TextView mVipView;
        ViewGroup mJobManageView;
        /**
         * Starts empty and is replaced by the server nickName on each successful load; persons see
         * it in place of their username.
         */
        String mNickname = "";
        /**
         * Holds the most recent alert built by checkUser; the left-button listeners dismiss
         * whatever this field refers to at click time.
         */
        CommonDialog dialog = null;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_personal_center;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = super.onCreateView(inflater, container, savedInstanceState);

            // View lookup, listener wiring and receiver registration run only when isFirstLoad is
            // true, so they are not repeated when the view is created again.
            if (isFirstLoad) {
                mAvatarView = (URLImageView) findViewById(R.id.avatar);
                this.getTitleBar().getTextView().setText(R.string.title_activity_personal_center);

                ViewGroup contentLayout = (ViewGroup) findViewById(R.id.linearLayout);
                // Every direct child of linearLayout gets this listener; ids with no case in
                // onClick fall to default and do nothing once the login check passes.
                for (int i = 0; i < contentLayout.getChildCount(); i++) {
                    View item = contentLayout.getChildAt(i);
                    item.setOnClickListener(this);
                }

                getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRightButtonPressed();
                    }
                });

                // Sets the listener on these ids directly, covering views that are not direct
                // children of linearLayout; for views that are, it just assigns the same listener
                // again.
                findViewById(R.id.header).setOnClickListener(this);
                findViewById(R.id.my_job).setOnClickListener(this);
                findViewById(R.id.wallet).setOnClickListener(this);
                findViewById(R.id.auth).setOnClickListener(this);
                findViewById(R.id.resume).setOnClickListener(this);
                findViewById(R.id.tallent).setOnClickListener(this);
                findViewById(R.id.post_job).setOnClickListener(this);
                findViewById(R.id.vip_memeber).setOnClickListener(this);
                findViewById(R.id.credit).setOnClickListener(this);
                findViewById(R.id.score).setOnClickListener(this);

                mVipView = (TextView) findViewById(R.id.vip);
                mJobManageView = (ViewGroup) findViewById(R.id.job_manager);
                // Builds placeholder badges from a blank CenterInfo so the row exists before any
                // response arrives; this has to follow the job_manager lookup above because
                // reloadJobNumbers clears that view.
                reloadJobNumbers(new RespModel.CenterInfo());
                // The receiver is registered on the host activity and reloads data whenever the
                // user state broadcast arrives.
                getActivity().registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                loadData();
                            }
                        },
                        new IntentFilter("ACTION_USER_STATE_CHANGE"));
            }

            return view;
        }

        protected void loadData() {

            // Logged out: only the badge row is reset to blank counts, and no request is sent.
            if (!User.isLogined()) {
                reloadJobNumbers(new RespModel.CenterInfo());
                return;
            }

            // Companies and persons read from different endpoints; both responses are parsed as
            // CenterInfo.
            String url = User.getUser().isCompnay() ? "/person/enterpriseCenterInfoQuery" : "/person/personCenterInfoQuery";
            // The cast to CenterInfo in onResponse relies on the response class passed to post
            // below.
            ModelHttp http = new ModelHttp() {
                @Override
                public void onResponse(RespModel resp) {
                    // An unsuccessful response leaves the screen as it was.
                    if (resp.success) {
                        RespModel.CenterInfo model = (RespModel.CenterInfo) resp;

                        reloadJobNumbers(model);

                        mNickname = model.nickName;

                        User user = User.getUser();

                        // Switches the header from its not-logged-in text to the logged-in layout
                        // with name and account.
                        findViewById(R.id.text_not_login).setVisibility(View.INVISIBLE);
                        findViewById(R.id.layout_logined).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.name)).setText(user.username);
                        ((TextView) findViewById(R.id.mobile)).setText(user.simpleAccount());

                        // The avatar is replaced only when a URL is present; otherwise the image
                        // already shown stays.
                        if (!TextUtils.isEmpty(user.avatar)) {
                            mAvatarView.setUrlString(user.avatar);
                        }

                        // The company or personal choice uses isCompnay here, while the badge row
                        // uses isBusinessVersion. Only a company gets post_job (checkUser's gates).
                        if (User.getUser().isCompnay()) {
                            findViewById(R.id.tallent).setVisibility(View.VISIBLE);
                            findViewById(R.id.resume).setVisibility(View.GONE);
                            findViewById(R.id.post_job).setVisibility(View.VISIBLE);

                        } else {
                            // Persons see the resume cell instead of talent, and their name field
                            // then shows the nickname rather than the username set above.
                            findViewById(R.id.tallent).setVisibility(View.GONE);
                            findViewById(R.id.resume).setVisibility(View.VISIBLE);
                            findViewById(R.id.post_job).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.name)).setText(mNickname);
                        }
                    }
                }
            };
            http.post(url, RespModel.CenterInfo.class);
        }

        /**
         * Clears and rebuilds the badge row from the given counts; the title, icon, id and number
         * arrays are read at the same index, so they must keep equal length and matching order.
         */
        protected void reloadJobNumbers(RespModel.CenterInfo model) {

            mJobManageView.removeAllViews();
            User user = User.getUser();

            // The business version shows the four posting-status badges; any other build shows the
            // four applicant badges.
            if (User.isBusinessVersion()) {
                String[] titles = {"审核中", "待发布", "工作中", "已关闭"};
                int[] icons = {R.drawable.ico_shenhezhong, R.drawable.ico_daifubu, R.drawable.ico_gongzuozhong, R.drawable.ico_yiguanbi};
                int[] ids = {R.id.in_review, R.id.being_post, R.id.in_work, R.id.closed};
                // Index 0 here yields a button with id in_review showing model.checking, index 3
                // one with id closed showing model.yiguanbi.
                int[] numbers = {model.checking, model.toPublish, model.working, model.yiguanbi};

                for (int i = 0; i < titles.length; i++) {
                    BadgeButton button = new BadgeButton(getContext());
                    button.title(titles[i]).icon(icons[i]);
                    // These ids are the keys onJobBadgeClick switches on, so changing one here
                    // needs the matching case changed there.
                    button.setId(ids[i]);
                    button.setClickable(true);
                    button.setOnClickListener(this);

                    button.number(numbers[i]);

                    mJobManageView.addView(button, BadgeButton.defaultLinearLayoutParams());
                }

                ListCellView authView = (ListCellView) findViewById(R.id.auth);

                // This also runs with the blank placeholder model, so the status text of an empty
                // CenterInfo is passed to the user object as well.
                user.updateAuthStatusByText(model.status);
                authView.getTextView().setText(model.status);
                authView.setEditRightAligned(true);

            } else {

                String[] titles = {"申请中", "工作中", "待付款", "已完成"};
                int[] icons = {R.drawable.ico_shenqingzhong, R.drawable.ico_gongzuozhong, R.drawable.ico_daifukuan, R.drawable.ico_daipingjia};
                // The fourth id, person_being_comment, carries the toEvaluated count and maps to
                // type 4 in onJobBadgeClick.
                int[] ids = {R.id.person_in_apply, R.id.person_in_work, R.id.person_being_pay, R.id.person_being_comment};
                int[] numbers = {model.applying, model.working, model.toPay, model.toEvaluated};

                for (int i = 0; i < titles.length; i++) {
                    BadgeButton button = new BadgeButton(getContext());
                    button.title(titles[i]).icon(icons[i]);
                    button.setId(ids[i]);
                    button.setClickable(true);
                    button.setOnClickListener(this);
                    button.number(numbers[i]);

                    mJobManageView.addView(button, BadgeButton.defaultLinearLayoutParams());
                }

                // Only the person branch fills the resume cell, using the completeness text from
                // the server.
                ListCellView resumeView = (ListCellView) findViewById(R.id.resume);
                resumeView.getTextView().setText(model.resumeComplete);
                resumeView.setEditRightAligned(true);

                ListCellView authView = (ListCellView) findViewById(R.id.auth);

                user.updateAuthStatusByText(model.status);
                authView.getTextView().setText(model.status);
                authView.setEditRightAligned(true);
            }

        }

        /**
         * Opens the settings screen from the title bar's right button.
         */
        final void onRightButtonPressed() {
            Intent intent = new Intent(getContext(), SettingActivity.class);
            startActivity(intent);
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
        }

        /**
         * Refreshes on each resume so counts and profile follow changes made on other screens.
         */
        @Override
        public void onResume() {
            super.onResume();

            if (User.isLogined()) {
                loadData();

            } else {
                findViewById(R.id.text_not_login).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_logined).setVisibility(View.INVISIBLE);
                findViewById(R.id.resume).setVisibility(View.GONE);

                // Resets the avatar to the default icon so a previous user's picture is not left
                // showing.
                mAvatarView.setImageResource(R.drawable.ico_avatar);
            }
        }

        @Override
        public void onClick(View view) {
            // Logs the tapped view id in hexadecimal.
            Log.i("id", "id=" + String.format("%x", view.getId()));

            // Any tap, badges included, goes to the login screen while logged out, so no branch
            // below runs for a logged-out user.
            if (!User.isLogined()) {
                startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }

            // Badge buttons are routed before the id switch because their ids are handled in
            // onJobBadgeClick.
            if (view instanceof BadgeButton) {
                onJobBadgeClick(view);
                return;
            }

            switch (view.getId()) {

                // Opens the company or personal info screen according to account type.
                case R.id.header: {
                    if (User.getUser().isCompnay()) {
                        startActivity(new Intent(getContext(), CompanyCompleteInfoActivity.class));

                    } else {
                        startActivity(new Intent(getContext(), PersonalCompleteInfoActivity.class));
                    }
                }
                break;

                // The auth and resume cells share the same first gate: without complete info the
                // user is sent to fill it in.
                case R.id.auth:
                case R.id.resume: {

                    User user = User.getUser();

                    if (!user.hasCompleteInfo) {
                        if (user.isCompnay()) {
                            startActivity(new Intent(getContext(), CompanyCompleteInfoActivity.class));
                        } else {
                            startActivity(new Intent(getContext(), PersonalCompleteInfoActivity.class));
                        }
                        return;
                    }

                    if (view.getId() == R.id.auth) {

                        // NONE opens the authentication intro; any other status opens the status
                        // screen with sign 0.
                        if (user.getAuthStatus() == User.AuthStatus.NONE) {
                            startActivity(new Intent(getContext(), AuthIntroActivity.class));
                            return;
                        }

                        Intent intent = new Intent(getContext(), AuthStatusActivity.class);
                        intent.putExtra("sign", 0);
                        startActivity(intent);

                    } else {

                        // A company tapping resume passes the info gate and then opens nothing
                        // here.
                        if (user.isPerson()) {

                            // progress 4: every resume step is filled in
                            if (user.resumeProgress == 4) {
                                startActivity(new Intent(getContext(), MyResumeActivity.class));
                                return;
                            }

                            Intent intent = null;
                            // resumeProgress picks the next step to fill in: progress 1 opens
                            // JobExpActivity, progress 3 VedioIntroduceActivity, and any value
                            // other than 0 to 3 leaves intent null so nothing opens.
                            switch (user.resumeProgress) {
                                case 0: {
                                    intent = new Intent(getActivity(), EducationActivity.class);
                                }
                                break;

                                case 1: {
                                    intent = new Intent(getActivity(), JobExpActivity.class);
                                }
                                break;

                                case 2: {
                                    intent = new Intent(getActivity(), EditResumeIntentActivity.class);
                                }
                                break;

                                case 3: {
                                    intent = new Intent(getActivity(), VedioIntroduceActivity.class);
                                }
                                break;

                                default:
                                    break;
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
                case R.id.vip_memeber: {
                    // Both web pages open in Html5Activity with a Params object under the "Params"
                    // extra key.
                    Html5Activity.Params p = new Html5Activity.Params();
                    p.url = Constant.URL_VIP_PAGE;
                    p.title = getString(R.string.vip);
                    Intent it = new Intent(getContext(), Html5Activity.class);
                    it.putExtra("Params", p);
                    startActivity(it);
                }
                break;
                case R.id.credit: {
                    Html5Activity.Params p = new Html5Activity.Params();
                    // The credit URL appends "b" for the business version or "c" otherwise, then
                    // the user id; with uid 42 on a business build it ends in "b&userId=42".
                    p.url = Constant.URL_CREDIT_PAGE + (User.isBusinessVersion() ? "b" : "c") + "&userId=" + User.getUser().uid;
                    p.title = getString(R.string.credit);
                    Intent it = new Intent(getContext(), Html5Activity.class);
                    it.putExtra("Params", p);
                    startActivity(it);
                }
                break;
                case R.id.score: {
                    startActivity(new Intent(getContext(), ScoreActivity.class));
                }
                break;
                case R.id.my_job: {
                    // The business version opens the posted-job list; other builds switch the home
                    // screen to tab 2.
                    if (User.isBusinessVersion()) {
                        startActivity(new Intent(getActivity(), MyPostJobListActivity.class));
                    } else {
                        HomeActivity.getInstance().showTab(2);
                    }
                }
                break;

                case R.id.wallet: {
                    startActivity(new Intent(getContext(), WalletActivity.class));
                }
                break;

                case R.id.tallent: {
                    startActivity(new Intent(getContext(), PersonLibraryActivity.class));

                }
                break;
                case R.id.post_job: {
                    // onClick already returned for logged-out users, so from here checkUser can
                    // only fail on missing info or authentication.
                    if (!checkUser())
                        return;
                    Intent intent = new Intent(getContext(), PostQuickJobActivity.class);
                    // The quick-post screen receives this fixed Tag as its "parentTag" extra.
                    Tag t = new Tag();
                    t.id = 10008;
                    t.name = "帮忙";
                    intent.putExtra("parentTag", t);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Returns true only when the user is logged in, has complete info, and is either not a
         * person or has PASSED authentication; every false path shows a dialog, or a toast plus
         * the status screen, before returning.
         */
        private boolean checkUser() {

            if (!User.isLogined()) {
                // This local dialog hides the field of the same name, and both of its listeners
                // close this local instance.
                final CommonDialog dialog = new CommonDialog(getActivity(), R.style.CommonDialogStyle);
                dialog.show();
                dialog.setMessage("请先登录");
                dialog.setTitleDrable(R.drawable.icon_sm_logo);
                dialog.setLeft_btn(R.string.login);
                dialog.setLeft_color(R.color.common_red);
                dialog.setRight_btn(R.string.cancel);

                dialog.setLeft_Ocl(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });

                dialog.setRight_Ocl(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                return false;
            }

            final User user = User.getUser();

            if (!user.hasCompleteInfo) {
                // Assigns the shared field, which the listener below reads when the left button is
                // tapped.
                dialog = showAlert(R.string.alert_info_title);
                dialog.setLeft_Ocl(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        if (user.isCompnay()) {
                            startActivity(new Intent(getActivity(), CompanyCompleteInfoActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), PersonalCompleteInfoActivity.class));
                        }
                    }
                });

                return false;
            }

            // Only person accounts are checked for authentication; companies pass once their info
            // is complete.
            if (user.isPerson()) {

                User.AuthStatus authStatus = user.getAuthStatus();
                if (authStatus == User.AuthStatus.NONE) {

                    dialog = showAlert(R.string.alert_auth_title);
                    dialog.setLeft_Ocl(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            startActivity(new Intent(getActivity(), AuthIntroActivity.class));
                        }
                    });
                    return false;
                }

                // Any status other than NONE and PASSED shows a pending toast and opens the status
                // screen.
                if (authStatus != User.AuthStatus.PASSED) {


                    toast(R.string.alert_auth_pending_title);
                    Intent intent = new Intent(getActivity(), AuthStatusActivity.class);
                    intent.putExtra("sign", 0);
                    startActivity(intent);
                    return false;
                }
            }
            return true;
        }

        /**
         * Persons are taken to the job-in list on home tab 2 with a type chosen by the badge; the
         * business version opens the posted-job list filtered by a status chosen by the badge.
         */
        protected void onJobBadgeClick(View view) {

            BadgeButton button = (BadgeButton) view;

            if (User.isBusinessVersion() == false) {

                // Stays 0 when the badge id matches no case.
                int type = 0;

                switch (button.getId()) {
                    case R.id.person_in_apply: {
                        type = 1;
                    }
                    break;

                    case R.id.person_in_work: {
                        type = 2;
                    }
                    break;

                    case R.id.person_being_comment: {
                        type = 4;
                    }
                    break;

                    case R.id.person_being_pay: {
                        type = 3;
                    }
                    break;
                }
                // When no JobInFragment instance exists yet the type is stored in its static type
                // field; otherwise the live instance selects it directly.
                JobInActivity.JobInFragment instance = JobInActivity.JobInFragment.getInstance();
                if (instance == null) {
                    JobInActivity.JobInFragment.type = type;
                } else {
                    instance.selectType(type);
                }
                // The flag is set before the tab switch, as showTab is the call that brings that
                // tab forward.
                JobTabFragment.showJobInFragment = true;
                HomeActivity.getInstance().showTab(2);
                return;
            }

            // Status codes do not follow badge order: in_review maps to 4, being_post to 1,
            // in_work to 2, closed to 3, and an unmatched id leaves 0.
            int status = 0;

            switch (button.getId()) {
                case R.id.being_post: {
                    status = 1;
                }
                break;

                case R.id.closed: {
                    status = 3;
                }
                break;

                case R.id.in_review: {
                    status = 4;
                }
                break;

                case R.id.in_work: {
                    status = 2;
                }
                break;
            }

            Intent intent = new Intent(getActivity(), MyPostJobListActivity.class);
            // The list screen reads the chosen status from the "type" extra.
            intent.putExtra("type", status);
            startActivity(intent);
        }

        /**
         * Shows a dialog with the given message, a red left button whose listener the caller sets,
         * and a right cancel button that only dismisses; the returned dialog is already visible.
         */
        private CommonDialog showAlert(int msg) {
            final CommonDialog dialog = new CommonDialog(getActivity());
            dialog.show();
            dialog.setMessage(msg);
            dialog.setLeft_btn(R.string.alert_left_str);
            dialog.setLeft_color(R.color.common_red);
            dialog.setRight_btn(R.string.cancel);
            dialog.setRight_Ocl(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
