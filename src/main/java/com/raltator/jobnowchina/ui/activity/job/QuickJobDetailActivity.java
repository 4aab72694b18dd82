/*
 * Shows the detail screen for one job, opened by its id, where the viewer can enroll, like,
 * report, read the FAQ and open the poster's profile. onCreate reads the job id and the apply flag
 * from the intent, then builds the photo grid and wires the views. load runs each time the window
 * attaches and again after any returning activity result. It posts the id to one of two endpoints,
 * chosen by whether the app is the business version. Its callback stores the job and its poster in
 * fields that the click handlers and sharing read later, then fills every section, with extra
 * sections for business users viewing network jobs. A like is posted to the server and shown at
 * once by raising the counter and floating a "+1" popup above the button.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alibaba.fastjson.JSON;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ImageGalleryAdapter;
import com.raltator.jobnowchina.adapter.SelectJobAdapter;
import com.raltator.jobnowchina.amap.JLatLng;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.ImageOptionsFactory;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.util.ShareUtils;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.FAQ;
import com.raltator.jobnowchina.model.JobGroup;
import com.raltator.jobnowchina.model.LocationAddress;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.SpaceItemDecoration;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Home.CompanyDetailActivity;
import com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthIntroActivity;
import com.raltator.jobnowchina.ui.activity.common.CommonLocationActivity;
import com.raltator.jobnowchina.ui.activity.common.Html5Activity;
import com.raltator.jobnowchina.ui.activity.common.ImageDetailActivity;
import com.raltator.jobnowchina.ui.activity.postjob.JobManagerActivity;
import com.raltator.jobnowchina.ui.activity.resume.PersonalCompleteInfoActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.IllegalActivity;
import com.raltator.jobnowchina.ui.widget.CircularImageView;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;
import com.raltator.jobnowchina.ui.widget.xrecycler.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 快速投递通道工作详情
 */
public class QuickJobDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for a boolean; when false or absent, the enroll button is hidden.
     */
    public static final String CAN_APPLY = "CAN_APPLY";

    RecyclerView mRecyclerView;
    ImageGalleryAdapter mAdapter;
    CircularImageView avatar;
    TextView name, title, yuan_ci, time, address, desc, good;
    View enrollView;

    LinearLayout faqContent;
    LinearLayout enrolledContent;
    /**
     * Read from the "jobId" extra in onCreate, defaulting to 0, and sent in the detail, like,
     * report, enrolled-list and FAQ requests.
     */
    long jobId;
    /**
     * Null until the first detail response arrives. The enroll, profile, address and share actions
     * read it, so some of them fall back to defaults when tapped before loading finishes.
     */
    NetPartTimeJob job; //工作详情

    /**
     * Set only for business users viewing a network job; the distinct_view click opens it in
     * JobManagerActivity.
     */
    NetPartTimeJob addtionalJob; //补量的工作
    /**
     * Built from the first duplicate job's group name and number, and only while still null, so a
     * reload keeps the group from the first response. It is passed to WipeRepeatListActivity.
     */
    JobGroup mJobGroup; //重复的工作
    FlowLayout flowlayout;
    FlowLayout typeFlowlayout;

    /**
     * Filled from the detail response; its uid is the employerId sent on enrollment and the userId
     * sent when the poster's row is tapped.
     */
    User user;  //雇主

    boolean mCanApply;
    /**
     * Starts as the list handed to the gallery adapter. load replaces it with the job's photo
     * list, which the image viewer then receives on a photo tap.
     */
    List<String> urls = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_job_detail);
        setTitle(R.string.job_detail);

        // The id arrives as a long extra, while enrollment later sends it on as a string.
        jobId = getIntent().getLongExtra("jobId", 0);
        mCanApply = getIntent().getBooleanExtra(CAN_APPLY, false);

        // The gallery is set up before initView, so the adapter exists before any response can
        // call setImageUrls on it.
        initRecyclerView();
        initView();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loading is started here, not in onCreate, so each attach to a window refetches the job
        // and rebuilds the sections.
        load();
    }

    private void initView() {
        enrollView = getView(R.id.enroll_view);
        faqContent = (LinearLayout) getView(R.id.zixun_content);
        enrolledContent = (LinearLayout) getView(R.id.enrolled_content);
        good = (TextView) getView(R.id.good);
        good.setOnClickListener(this);
        title = getTextView(R.id.title);
        yuan_ci = getTextView(R.id.yuan_ci);
        time = getTextView(R.id.time);
        address = getTextView(R.id.address);
        desc = getTextView(R.id.desc);

        name = getTextView(R.id.name);
        flowlayout = (FlowLayout) findViewById(R.id.flowlayout);
        // Caps the description tag area at five lines.
        flowlayout.setMaxLines(5);
        typeFlowlayout = (FlowLayout) findViewById(R.id.type_flowlayout);
        avatar = (CircularImageView) findViewById(R.id.avatar);

        // Hides enrollment up front for callers without the apply flag, for visitors who are not
        // logged in, and for company accounts. load shows it again and then applies a stricter
        // check.
        if (!mCanApply || !User.isLogined() || User.getUser().isCompnay()) {
            enrollView.setVisibility(View.GONE);
        }

        // Enrollment branches on the logged-in user. Without complete info, a dialog sends
        // students to the info form, sends other users to the form only if they have passed
        // review, and otherwise asks for authentication. With complete info, it opens sign-up with
        // the job id and employer id as strings, or empty strings if the job or poster has not
        // loaded yet.
        findViewById(R.id.enroll_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final User loginedUser = User.getUser();
                // Debug log of the complete-info flag used by the branch below.
                Logger.debug("", "complete=" + loginedUser.hasCompleteInfo);
                if (!loginedUser.hasCompleteInfo) {  //-----------------------------------未填工作信息
                    // showAlert has already wired the right button to dismiss, so only the left,
                    // confirming action is set here.
                    final CommonDialog dialog = showAlert(R.string.alert_info_title);
                    dialog.setLeft_Ocl(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            if (loginedUser.isStudent()) {   //------------------学生版
                                startActivity(new Intent(QuickJobDetailActivity.this, PersonalCompleteInfoActivity.class));

                            } else {    //----------------------------------社会版
                                if (loginedUser.isPassed()) {  //------------------审核通过
                                    startActivity(new Intent(QuickJobDetailActivity.this, PersonalCompleteInfoActivity.class));
                                } else {
                                    cs_alert();
                                }
                            }
                        }
                    });

                } else {  //--------------------------------------------------已填工作信息
                    Intent intent = new Intent(QuickJobDetailActivity.this, SignInJobActivity.class);
                    // The job id is appended to "" so it is sent as a string, and the employerId
                    // extra below follows the same rule.
                    intent.putExtra("jobId", job != null ? job.getJobId() + "" : "");
                    intent.putExtra("job", job);
                    intent.putExtra("employerId", user != null ? user.uid + "" : "");
                    startActivity(intent);
                }
            }
        });

        // Tapping the poster's row asks a visitor to log in first. A logged-in user is taken to a
        // company or a person profile, depending on the loaded job's role.
        findViewById(R.id.ll_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!User.isLogined()) {
                    // This dialog is built by hand instead of through showAlert because it needs
                    // the logo drawable and a login button.
                    final CommonDialog dialog = new CommonDialog(QuickJobDetailActivity.this, R.style.CommonDialogStyle);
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
                            startActivity(new Intent(QuickJobDetailActivity.this, LoginActivity.class));
                        }
                    });

                    dialog.setRight_Ocl(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Role 2 marks a company poster. Before the job loads, the role defaults to 0
                    // and the uid to 0, so the person profile opens with uid 0.
                    int userRole = job == null ? 0 : job.role;  //2：代表企业
                    long userId = user == null ? 0L : user.uid;
                    if (userRole == 2) {  //代表是公司
                        Intent intent = new Intent(QuickJobDetailActivity.this, CompanyDetailActivity.class);
                        intent.putExtra("userId", userId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(QuickJobDetailActivity.this, PersonDetailActivity.class);

                        // The person screen takes a Person object, so one is built carrying only
                        // the uid.
                        Person person = new Person();
                        person.uid = userId;
                        intent.putExtra("person", person);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Builds and shows the common two-button alert with the given message, with the right button
     * set to cancel. The dialog is returned so the caller can attach the left, confirming action,
     * as the enrollment click and cs_alert do.
     */
    final CommonDialog showAlert(int resId) {
        final CommonDialog dialog = new CommonDialog(this);
        // show() is called before the message and buttons are set, and the setters run on the
        // dialog while it is already showing.
        dialog.show();
        dialog.setMessage(resId);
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

    /**
     * A society applicant whose real-name authentication has not passed yet: asks for it first,
     * the left button opening the authentication screen.
     */
    final void cs_alert() {
        // Reuses the shared alert, replacing only its message and its left action.
        final CommonDialog dialog = showAlert(R.string.alert_auth_title);
        dialog.setLeft_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(QuickJobDetailActivity.this, AuthIntroActivity.class));
            }
        });
    }


    /**
     * Sets up a four-column photo grid with a 2 dp gap. Each thumbnail side is a quarter of the
     * screen width after 115 dp is taken off. For example, on a screen 1080 px wide where 115 dp
     * equals 345 px, each cell is (1080 - 345) / 4, about 183 px. Tapping a photo opens the
     * full-screen viewer at that index.
     */
    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(2.0F)));
        mAdapter = new ImageGalleryAdapter(this, urls);
        mAdapter.imageSize = (DisplayUtils.getScreenSize(this)[0] - DisplayUtils.dpToPx(115.0F)) / 4;
        mAdapter.setOnItemClickListener(new ImageGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(QuickJobDetailActivity.this, ImageDetailActivity.class);
                // Sends the current urls field, which after load is the job's photo list, so the
                // viewer pages through the same images as the grid.
                intent.putExtra("URLS", (ArrayList<String>) urls);
                intent.putExtra("INDEX", position);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Shows a loading indicator and requests the detail for jobId. Business-version users get the
     * B endpoint, whose response carries extra data. The callback then fills the whole screen in
     * order. It lays out the header counts, gallery, contact, time and address rows, and
     * description and type tags. Then it builds the poster, enroll state, like state, the FAQ and
     * enrolled-avatar lists, and finally the business-only sections.
     */
    private void load() {
        showLoading(getString(R.string.loading));
        JSHttp jsHttp = createJSHttp();
        jsHttp.putToBody("jobId", jobId);

        String api = "/job/getJobDetail";
        Class respClass = Resp.JobDetailResp.class;
        if (User.isBusinessVersion()) {
            api = "/job/getJobDetailForB";
            respClass = Resp.JobDetailBResp.class;
        }
        jsHttp.post(api, respClass, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse apiResponse) {
                try {
                    hideLoading();
                    // Both response classes are read as the common detail response here, and the
                    // business-only fields are reached later by casting back to the B type.
                    Resp.JobDetailResp jobDetailResp = (Resp.JobDetailResp) apiResponse;
                    if (jobDetailResp.success) {

                        // Storing job and user in fields is what lets the click handlers,
                        // enrollment and sharing use them after this callback returns.
                        job = jobDetailResp.job;
                        user = jobDetailResp.user;  //为 user 赋值
                        getTextView(R.id.post_time).setText(DisplayUtils.formatDate(job.publishTime, "yyyy-MM-dd HH:mm"));
                        getTextView(R.id.read_times).setText(job.readCount + "");
                        getTextView(R.id.good).setText(job.likeCount + "");
                        // The deposit badge is only ever made visible here, never hidden again on
                        // reload.
                        if (jobDetailResp.job.deposit > 0) {
                            getView(R.id.deposit).setVisibility(View.VISIBLE);
                        }
                        title.setText(jobDetailResp.job.getTitle());

                        yuan_ci.setText(jobDetailResp.job.getSallary() + "");


                        urls = jobDetailResp.job.photoList;
                        // A null or empty photo list hides the grid entirely. Otherwise the
                        // adapter receives the new list.
                        if (urls == null || urls.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            mAdapter.setImageUrls(jobDetailResp.job.photoList);
                        }

                        // Counts how many of the three rows are hidden: the network-type row, the
                        // contact row and the phone row. For example, a network-type job with no
                        // contact name and no phone reaches 3, and the divider between the
                        // sections is hidden too.
                        int dzLine = 0;   //是否有工作地址  地址  联系人  联系电话
                        // Network type is detected here by comparing the type text with the
                        // job_net string. The address and time rows below use isNetWorkJob()
                        // instead.
                        if (!TextUtils.isEmpty(jobDetailResp.job.getWorkTypeStr()) && jobDetailResp.job.getWorkTypeStr().equals(getString(R.string.job_net))) {
                            getView(R.id.ll_ad_dt).setVisibility(View.GONE);
                            dzLine++;
                        }
                        if (TextUtils.isEmpty(jobDetailResp.job.getContact())) {
                            getView(R.id.contact_view).setVisibility(View.GONE);
                            dzLine++;
                        } else {
                            getTextView(R.id.job_need_person).setText(job.getContact());
                        }

                        if (TextUtils.isEmpty(job.getContactPhone())) {
                            getView(R.id.phone_view).setVisibility(View.GONE);
                            dzLine++;
                        } else {
                            getTextView(R.id.contact_phone).setText(job.getContactPhone());
                        }

                        if (dzLine == 3) {   //工作地址  地址  联系人  用户手机 全部隐藏
                            findViewById(R.id.middle_divider).setVisibility(View.GONE);
                        }

                        time.setText(jobDetailResp.job.getWorkTime()); //工作时间
                        // Network jobs hide both the address row and the work-time row, along with
                        // their dividers, by hiding each TextView's parent.
                        if (job.isNetWorkJob()) {
                            ((View) address.getParent()).setVisibility(View.GONE);
                            findViewById(R.id.dev).setVisibility(View.GONE);
                            ((View) time.getParent()).setVisibility(View.GONE);
                            findViewById(R.id.time_dev).setVisibility(View.GONE);
                        } else {
                            String detailLoc = jobDetailResp.job.getDetailAddress();
                            // When both the location and the detailed address are empty, the
                            // address row and its divider are hidden.
                            if (TextUtils.isEmpty(jobDetailResp.job.getLocation()) && TextUtils.isEmpty(detailLoc)) {
                                ((View) address.getParent()).setVisibility(View.GONE);
                                findViewById(R.id.dev).setVisibility(View.GONE);
                            } else {
                                // The two parts are joined with no separator, with an empty part
                                // counting as "". For example, location "A" and detail "B" give
                                // "AB".
                                String add = (TextUtils.isEmpty(jobDetailResp.job.getLocation()) ? "" : jobDetailResp.job.getLocation()) +
                                        (TextUtils.isEmpty(detailLoc) ? "" : detailLoc);
                                address.setText(add); //工作地址
                            }
                        }


                        desc.setText(jobDetailResp.job.getDesc());

                        // Description and type tags each show only when their list has entries,
                        // and their FlowLayouts are hidden otherwise.
                        if (jobDetailResp.job.descTagList.size() > 0) {
                            flowlayout.addDisplayAll(jobDetailResp.job.descTagList, R.color.color_selfcomment_tag);
                            flowlayout.setVisibility(View.VISIBLE);
                        } else {
                            flowlayout.setVisibility(View.GONE);
                        }

                        if (jobDetailResp.job.typeTagList.size() > 0) {
                            typeFlowlayout.addDisplayAll(jobDetailResp.job.typeTagList, R.color.color_selfcomment_tag);
                            typeFlowlayout.setVisibility(View.VISIBLE);
                        } else {
                            typeFlowlayout.setVisibility(View.GONE);
                        }


                        name.setText(jobDetailResp.user.fullName);
                        ImageLoader.getInstance().displayImage(jobDetailResp.user.avatar, avatar, ImageOptionsFactory.avatarOptions());

                        // The enroll button is first shown, then kept only for non-business,
                        // logged-in users who have the apply flag. The job must also not be their
                        // own, must not already be applied to, and must have applications open.
                        // Every other case hides it again.
                        enrollView.setVisibility(View.VISIBLE);
                        if (!User.isBusinessVersion() && mCanApply && User.isLogined() && !job.isSelfPublish() && !job.isApplied() && job.isOpenApply()) {  //报名的没定工作可以报名
                            // A full job keeps the button visible but disables it, switches its
                            // label to the full text and grays it out.
                            if (job.isFull()) {
                                View enrollBtnView = findViewById(R.id.enroll_view);
                                enrollBtnView.setEnabled(false);
                                getTextView(R.id.enroll_job).setText(R.string.enroll_full);

                                AppUtils.setGrayscale(enrollBtnView, true);
                            }

                        } else {
                            enrollView.setVisibility(View.GONE);
                        }

                        // Colours the like button red when the server says this user already liked
                        // the job.
                        disableLike(job.isLikeClicked());

                        // The sizes come from AppUtils.sizeOfCollection, so the loops below run
                        // over the FAQ and enrolled lists by their counted size.
                        int enrolledSize = AppUtils.sizeOfCollection(job.enrolledList);
                        int faqSize = AppUtils.sizeOfCollection(job.FAQList);

                        // The FAQ header count comes from getJobFAQNumber, separately from the
                        // number of FAQ rows inflated below.
                        getTextView(R.id.zixun).setText(getString(R.string.zixun_x, job.getJobFAQNumber()));

                        // The old rows are cleared first, so a reload after returning from the FAQ
                        // page does not duplicate them. The enrolled list below is cleared the
                        // same way.
                        QuickJobDetailActivity.this.faqContent.removeAllViews();
                        for (int i = 0; i < faqSize; i++) {
                            FAQ faq = job.FAQList.get(i);
                            View view = getLayoutInflater().inflate(R.layout.view_jobdetail_faq_item, null);
                            ((URLImageView) view.findViewById(R.id.zixun_avatar)).setUrlString(faq.imageUrl);
                            ((TextView) view.findViewById(R.id.zixun_name)).setText(faq.userName);
                            ((TextView) view.findViewById(R.id.zixun_faq)).setText(faq.content);

                            faqContent.addView(view);
                        }

                        // With no enrollments, the avatar strip is hidden. This branch has no
                        // matching else that shows it again.
                        if (enrolledSize == 0) {  //如果没有人报名的话就隐藏掉已报名的头像布局
                            enrolledContent.setVisibility(View.GONE);
                        }
                        enrolledContent.removeAllViews();
                        for (int i = 0; i < enrolledSize; i++) {
                            String url = job.enrolledList.get(i);
                            View view = getLayoutInflater().inflate(R.layout.view_enrolled_avatar_item, null);
                            ((URLImageView) view.findViewById(R.id.avatar)).setUrlString(url);

                            enrolledContent.addView(view);
                        }

                        // This branch applies only to business users viewing a network job, which
                        // is the case where the response is the B type carrying the additional-job
                        // and duplicate lists.
                        if (User.isBusinessVersion() && job.isNetWorkJob()) {  //兼职网街的企业
                            Resp.JobDetailBResp jobDetailBResp = (Resp.JobDetailBResp) jobDetailResp;
                            //是否有补量的工作
                            addtionalJob = jobDetailBResp.addtionalJob;
                            // When an additional job exists, it is shown as one select-job row,
                            // and the whole distinct_view opens it through onClick.
                            if (addtionalJob != null) {
                                getView(R.id.distinct_view).setVisibility(View.VISIBLE);
                                LinearLayout zhuijiaContent = (LinearLayout) getView(R.id.zhuijia_content);
                                zhuijiaContent.removeAllViews();

                                View view = getLayoutInflater().inflate(R.layout.adapter_select_job_item, null);
                                SelectJobAdapter.bindJob(new SelectJobAdapter.SelectJobViewHolder(view), jobDetailBResp.addtionalJob);
                                zhuijiaContent.addView(view);
                            }

                            //是否有重复的工作
                            if (AppUtils.isCollectionEmpty(jobDetailBResp.distinctList) == false) {
                                getView(R.id.quchong_view).setVisibility(View.VISIBLE);
                                getTextView(R.id.quchong_number).setText("已去重的工作(" + jobDetailBResp.distinctList.size() + "份)");
                                LinearLayout qcContent = (LinearLayout) getView(R.id.quchong_content);
                                qcContent.removeAllViews();
                                // Picks the smaller of the list size and 2, so a list of one shows
                                // one row.
                                int distCount = jobDetailBResp.distinctList.size() <= 2 ? jobDetailBResp.distinctList.size() : 2;
                                for (int i = 0; i < distCount; i++) {
                                    final NetPartTimeJob distJob = jobDetailBResp.distinctList.get(i);
                                    if (mJobGroup == null) {
                                        mJobGroup = new JobGroup();
                                        mJobGroup.groupName = distJob.groupName;
                                        mJobGroup.groupNo = distJob.groupNo;
                                    }
                                    View view = getLayoutInflater().inflate(R.layout.adapter_select_job_item, null);
                                    SelectJobAdapter.bindJob(new SelectJobAdapter.SelectJobViewHolder(view), distJob);
                                    qcContent.addView(view);
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(QuickJobDetailActivity.this, JobManagerActivity.class);
                                            intent.putExtra("job", distJob);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }

                            // Set by any of the gender, age, identity or region requirements
                            // below, and decides whether the extra-info section is shown at all.
                            boolean add_number = false;

                            //是否需要性别
                            if (jobDetailBResp.job.getGender() > 0) {
                                add_number = true;
                                getView(R.id.sex_view).setVisibility(View.VISIBLE);
                                getView(R.id.sex_view_divider).setVisibility(View.VISIBLE);
                                getTextView(R.id.sex_request).setText(jobDetailBResp.job.getGenderText());
                            }

                            //是否需要年龄限制
                            if (jobDetailBResp.job.getMinAge() != 0 || jobDetailBResp.job.getMaxAge() != 0) {
                                add_number = true;
                                getView(R.id.age_view).setVisibility(View.VISIBLE);
                                getView(R.id.age_view_divider).setVisibility(View.VISIBLE);
                                getTextView(R.id.age_request).setText(jobDetailBResp.job.getMinAge() + "——" + jobDetailBResp.job.getMaxAge() + "岁");
                            }

                            //身份要求
                            if (!TextUtils.isEmpty(jobDetailBResp.job.getIdentity()) && !getString(R.string.no_limit).equals(jobDetailBResp.job.getIdentity())) {
                                add_number = true;
                                getView(R.id.role_view).setVisibility(View.VISIBLE);
                                getView(R.id.identy_view_divider).setVisibility(View.VISIBLE);

                                String[] array = jobDetailBResp.job.getIdentity().split(",");
                                List<String> list = new ArrayList(Arrays.asList(array));
                                FlowLayout flow_role = (FlowLayout) getView(R.id.flow_role);
                                flow_role.addDisplayAll(list, 0);
                            }

                            //地址
                            String addStr = jobDetailBResp.job.getLocAddressListText();
                            // The address list arrives as JSON text and is parsed with fastjson.
                            // Only the first entry's all-city flag decides whether the province
                            // and city rows appear.
                            List<LocationAddress> addList = JSON.parseArray(addStr, LocationAddress.class);
                            if (AppUtils.isCollectionEmpty(addList) == false) {
                                LocationAddress loc = addList.get(0);
                                if (loc.isallCity() == false) {
                                    add_number = true;
                                    getView(R.id.pro_view).setVisibility(View.VISIBLE);
                                    getView(R.id.city_view).setVisibility(View.VISIBLE);

                                    FlowLayout flow_pro = (FlowLayout) getView(R.id.flow_pro);
                                    FlowLayout flow_city = (FlowLayout) getView(R.id.flow_city);
                                    flow_pro.removeAllViews();
                                    flow_city.removeAllViews();
                                    List<String> proList = new ArrayList<String>();
                                    // Each entry adds a city tag, while a province tag is added
                                    // only for an address value not seen before. For example,
                                    // three entries where two share an address give three city
                                    // tags and two province tags.
                                    for (LocationAddress add : addList) {
                                        flow_city.displayText(add.getCityText());
                                        if (proList.contains(add.address) == false) {
                                            flow_pro.displayText(add.getProvinceText());
                                            proList.add(add.address);
                                        }
                                    }
                                }
                            }

                            if (add_number) { //需要显示附加信息
                                getView(R.id.fujia_view).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while filling the views is logged by message only, so sections
                    // after the failing step stay as they were.
                    Logger.error("", e.getMessage());
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Routes the screen's clickable areas: report, like, address map, enrolled list, FAQ page,
        // duplicate list and additional job.
        switch (v.getId()) {
            case R.id.illegal: {//投诉非法

                // Shows a one-item action sheet. Picking it opens the report screen flagged as a
                // job report for jobId.
                String[] items = {getString(R.string.illegal)};
                final ActionSheetDialog dialog = new ActionSheetDialog(this, items, null);
                dialog.titleTextSize_SP(14.5f).isTitleShow(false)
                        .show();
                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        Intent report = new Intent(QuickJobDetailActivity.this, IllegalActivity.class);
                        report.putExtra("isIllegalJob", true);
                        report.putExtra("jobId", jobId);
                        startActivity(report);
                    }
                });
            }
            break;
            case R.id.good:
                // Raises the count and posts the like, see animateAddOne.
                animateAddOne();
                break;
            case R.id.address_view:
                Intent intent = new Intent(this, CommonLocationActivity.class);
                intent.putExtra("title", "工作地址");
                // Opens the map screen at the loaded job's coordinates, so it reads the job field
                // filled by load.
                intent.putExtra("latlng", new JLatLng(job.getLatitude(), job.getLongitude()));
                startActivity(intent);
                break;
            case R.id.enrolled_view:  //已报名，跳转到界面
                Intent enrollintent = new Intent(this, EnrolledActivity.class);
                enrollintent.putExtra("jobId", jobId);
                startActivity(enrollintent);
                break;
            case R.id.zixun_title:
            case R.id.zixun_content:
                Html5Activity.Params param = new Html5Activity.Params();
                param.url = Constant.URL_JOB_FAQ_PAGE;
                param.title = getString(R.string.zixun);
                param.extraParams.put("jobId", String.valueOf(jobId));
                // The "mode" parameter is added only for logged-in customer-version users.
                if (User.isLogined() && User.isCustomerVersion()) {  //是C站版本的话，增加参数
                    param.extraParams.put("mode", "0");
                }

                Intent zixunIntent = new Intent(this, Html5Activity.class);
                zixunIntent.putExtra("Params", param);
                // Request code 11 opens the FAQ page for a result, and the reload in
                // onActivityResult then refreshes the FAQ rows and counts.
                startActivityForResult(zixunIntent, 11);
                break;
            case R.id.look_quchong: //查看重复的工作
                Intent quchongIntent = new Intent(this, WipeRepeatListActivity.class);
                quchongIntent.putExtra("jobGroup", mJobGroup);
                // Opens the duplicate list for the group taken from the first duplicate job, with
                // the ISFROMEDIT flag set to false.
                quchongIntent.putExtra("ISFROMEDIT", false);
                startActivity(quchongIntent);
                break;
            case R.id.distinct_view:  //查看补量的工作
                if (addtionalJob != null) {
                    Intent distIntent = new Intent(this, JobManagerActivity.class);
                    distIntent.putExtra("job", addtionalJob);
                    startActivity(distIntent);
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads on every returning result, whatever the request or result code.
        load();
    }


    /**
     * 是否禁止点赞
     */
    final void disableLike(boolean disable) {
        // Disabling tints the left compound drawable red and makes the button unclickable.
        // Enabling only clears the tint and leaves clickability as it was.
        if (disable) {
            // 设置红色
            good.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.common_red), PorterDuff.Mode.SRC_ATOP);
            good.setClickable(false);
        } else {
            // 清除颜色效果
            good.getCompoundDrawables()[0].clearColorFilter();
        }
    }

    /**
     * Posts the like, locks the button and raises its displayed count by one locally, without
     * waiting for the server. It then floats a red "+1" popup upward from the button and dismisses
     * it at the end.
     */
    private void animateAddOne() {
        like();
        disableLike(true);

        // The current count is parsed from the button text, which load set from likeCount.
        int number = Integer.parseInt(good.getText().toString());
        good.setText(String.valueOf(number + 1));

        final int width = good.getWidth();
        final int height = good.getHeight();
        final TextView textView = new TextView(QuickJobDetailActivity.this);
        textView.setText("+1");
        textView.setTextColor(getResources().getColor(R.color.common_red));

        final Rect bounds = new Rect();
        TextPaint paint = textView.getPaint();
        String string = "+1";
        // Measures the "+1" text so the popup can be centred horizontally on the button.
        paint.getTextBounds(string, 0, string.length(), bounds);

        final PopupWindow window = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //anchor 锚点
        window.showAsDropDown(good, width / 2 - bounds.width() / 2, -height);

        // The y offset runs from -height to -2*height-10, so a 60 px tall button moves the popup
        // from -60 to -130, or 70 px upward, over 300 ms at a linear rate.
        ValueAnimator animator = ValueAnimator.ofInt(-height, -height * 2 - 10);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                window.update(good, width / 2 - bounds.width() / 2, value, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The popup is dismissed on both end and cancel, so it does not remain on screen
                // if the animation is cancelled.
                window.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                window.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * 点赞
     */
    private void like() {
        // Posts the like for jobId. The response listener is empty, so the counter already raised
        // on screen is not corrected from the server's reply.
        JSHttp http = createJSHttp();
        http.putToBody("jobId", jobId);
        http.post("/job/jobClickLike", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {

            @Override
            public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse apiResponse) {

            }
        });
    }

    @Override
    public void onRightButtonPressed() {
        // Shares the job held in the job field, which load fills from the detail response.
        ShareUtils.shareJob(this, job);
    }
}
