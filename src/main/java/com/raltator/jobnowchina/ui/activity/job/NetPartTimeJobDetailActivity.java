/*
 * Shows one net part-time job and lets the viewer enroll in it or open the publisher's profile.
 * onCreate builds the horizontal photo gallery, binds the views and wires the click handlers, then
 * reads jobId from the launching intent. onAttachedToWindow calls loadJob, which posts jobId to
 * /job/getJobDetail and fills the views. loadJob also stores the job and user fields that the
 * enroll and profile handlers read later. Until a successful response arrives those fields are
 * null, so the handlers fall back to empty strings or 0. The enroll button is hidden for company
 * accounts, logged-out users, the publisher's own jobs and jobs already applied to.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ImageGalleryAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.SpaceItemDecoration;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Home.CompanyDetailActivity;
import com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;
import com.raltator.jobnowchina.ui.activity.common.ImageDetailActivity;
import com.raltator.jobnowchina.ui.activity.resume.EducationActivity;
import com.raltator.jobnowchina.ui.activity.resume.JobExpActivity;
import com.raltator.jobnowchina.ui.activity.resume.EditResumeIntentActivity;
import com.raltator.jobnowchina.ui.activity.resume.VedioIntroduceActivity;
import com.raltator.jobnowchina.ui.widget.CircularImageView;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

public class NetPartTimeJobDetailActivity extends BaseActivity {

    FlowLayout typeFlowLayout;
    CircularImageView avatar;
    FlowLayout flowlayout;
    TextView name;
    TextView yuan_ci;
    TextView enrolled;
    TextView desc;
    TextView contact;
    TextView contactPhone;
    TextView title;
    RecyclerView mRecyclerView;
    /**
     * Handed to the adapter at construction and sent to ImageDetailActivity on a tap; loadJob
     * points this field at the job's photoList and passes that list to the adapter.
     */
    List<String> urls = new ArrayList<>();
    ImageGalleryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_parttime_job_detail);
        setTitle(null);
        initRecyclerView();
        initView();

        // Defaults to 0 when the extra is missing; it is read here, before the window attaches, so
        // loadJob always sees it.
        jobId = getIntent().getLongExtra("jobId", 0);
    }

    /**
     * Stay null until loadJob gets a successful reply, which is why the click handlers below check
     * them before use.
     */
    NetPartTimeJob job;
    User user;

    private void initView() {
        title = getTextView(R.id.title);
        yuan_ci = getTextView(R.id.yuan_ci);
        enrolled = getTextView(R.id.enrolled);
        desc = getTextView(R.id.desc);
        name = getTextView(R.id.name);
        contact = getTextView(R.id.contact);
        contactPhone = getTextView(R.id.contact_phone);
        flowlayout = (FlowLayout) findViewById(R.id.flowlayout);
        avatar = (CircularImageView) findViewById(R.id.avatar);
        typeFlowLayout = (FlowLayout) findViewById(R.id.type_flowlayout);

        // Only hides the view; the click listener below is still attached and does not check the
        // account type again.
        if (User.getUser().isCompnay() || !User.isLogined()) {
            findViewById(R.id.enroll_view).setVisibility(View.GONE);
        }
        findViewById(R.id.enroll_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final User user = User.getUser();
                // Any progress other than 4 shows the resume alert, whose left button opens the
                // matching step: 0 opens education, 1 job experience, 2 resume intent and 3 video
                // introduction; any other value just dismisses the dialog without opening a page.
                if (user.resumeProgress != 4) {
                    final CommonDialog dialog = showAlert(R.string.alert_resume_title);
                    dialog.setLeft_Ocl(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            App.getInstance().pageIndex = 1;//预打开简历页面所需要的参数
                            switch (user.resumeProgress) {
                                case 0:
                                    startActivity(new Intent(NetPartTimeJobDetailActivity.this, EducationActivity.class));
                                    break;
                                case 1:
                                    startActivity(new Intent(NetPartTimeJobDetailActivity.this, JobExpActivity.class));
                                    break;
                                case 2:
                                    startActivity(new Intent(NetPartTimeJobDetailActivity.this, EditResumeIntentActivity.class));
                                    break;
                                case 3:
                                    startActivity(new Intent(NetPartTimeJobDetailActivity.this, VedioIntroduceActivity.class));
                                    break;
                            }

                        }
                    });
                } else {
                    // Both ids travel as strings, and each is an empty string if the detail has
                    // not loaded yet; the local user shadows the field, so the publisher's uid is
                    // taken through the qualified field.
                    Intent intent = new Intent(NetPartTimeJobDetailActivity.this, SignInJobActivity.class);
                    intent.putExtra("jobId", job == null ? "" : "" + job.getJobId());
                    intent.putExtra("employerId", NetPartTimeJobDetailActivity.this.user == null ? "" : "" + NetPartTimeJobDetailActivity.this.user.uid);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.ll_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!User.isLogined()) {
                    final CommonDialog dialog = new CommonDialog(NetPartTimeJobDetailActivity.this, R.style.CommonDialogStyle);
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
                            Intent intent = new Intent(NetPartTimeJobDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    dialog.setRight_Ocl(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Role 2 opens the company page with the uid as userId; any other role,
                    // including 0 when the job has not loaded, opens the person page with a Person
                    // that carries only the uid.
                    int role = (job == null) ? 0 : job.role;
                    long uid = (user == null) ? 0 : user.uid;
                    if (role == 2) {
                        Intent intent = new Intent(NetPartTimeJobDetailActivity.this, CompanyDetailActivity.class);
                        intent.putExtra("userId", uid);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(NetPartTimeJobDetailActivity.this, PersonDetailActivity.class);
                        Person personInfo1 = new Person();
                        personInfo1.uid = uid;
                        intent.putExtra("person", personInfo1);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * The dialog is shown before it is configured; the right button only dismisses it, and the
     * caller must attach the left button's action to the returned dialog.
     */
    final CommonDialog showAlert(int id) {
        final CommonDialog dialog = new CommonDialog(NetPartTimeJobDetailActivity.this);
        dialog.show();
        dialog.setMessage(id);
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
     * Builds a horizontal gallery with 2 dp between items; tapping an image opens
     * ImageDetailActivity with the whole url list and the tapped index.
     */
    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(DisplayUtils.dpToPx(2.0F));
        mRecyclerView.addItemDecoration(spaceItemDecoration);

        mAdapter = new ImageGalleryAdapter(this, urls);

        mAdapter.setOnItemClickListener(new ImageGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(NetPartTimeJobDetailActivity.this, ImageDetailActivity.class);
                intent.putExtra("URLS", (ArrayList<String>) urls);
                intent.putExtra("INDEX", position);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Starts visible; loadJob hides it when the job has no photos.
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private long jobId;

    /**
     * Loading here rather than in onCreate means the request runs after jobId is set, and it runs
     * again each time the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadJob();
    }

    private void loadJob() {
        showLoading(getString(R.string.loading));

        JSHttp req = new JSHttp();
        req.putToBody("jobId", jobId);

        req.post("/job/getJobDetail", Resp.JobDetailResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp request, JSHttp.ApiResponse apiResp) {
                // Any exception thrown while binding stops the remaining view updates and is only
                // printed; a reply that is not a success leaves every view unfilled without a
                // message.
                try {
                    // Runs first so the loading indicator is cleared for every outcome, including
                    // failures and thrown exceptions.
                    hideLoading();
                    Resp.JobDetailResp resp = (Resp.JobDetailResp) apiResp;
                    if (resp.success) {
                        NetPartTimeJobDetailActivity.this.job = resp.job;
                        NetPartTimeJobDetailActivity.this.user = resp.user;
                        title.setText(resp.job.getTitle());
                        // The salary is turned into text and placed into the num_yuanci format
                        // string.
                        yuan_ci.setText(String.format(getString(R.string.num_yuanci), String.valueOf(resp.job.getSallary())));
                        NetPartTimeJobDetailActivity.this.urls = resp.job.photoList;
                        if (NetPartTimeJobDetailActivity.this.urls == null || NetPartTimeJobDetailActivity.this.urls.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            mAdapter.setImageUrls(resp.job.photoList);

                        }
                        desc.setText(resp.job.getDesc());
                        contact.setText(resp.job.getContact());
                        contactPhone.setText(resp.job.getContactPhone());
                        enrolled.setText(getString(R.string.enroll_x, resp.job.getEnrollPersons()));
                        name.setText(resp.job.getDesc());
                        // Each tag row is shown only when its list has entries; the description
                        // tags use a color and the type tags use the view_job_type_tag layout.
                        if (resp.job.descTagList.size() > 0) {
                            flowlayout.addDisplayAll(resp.job.descTagList, R.color.color_selfcomment_tag);
                            flowlayout.setVisibility(View.VISIBLE);
                        } else {
                            flowlayout.setVisibility(View.GONE);
                        }
                        if (resp.job.typeTagList.size() > 0) {
                            typeFlowLayout.addDisplayAllCustomLayout(resp.job.typeTagList, R.layout.view_job_type_tag);
                            typeFlowLayout.setVisibility(View.VISIBLE);
                        } else {
                            typeFlowLayout.setVisibility(View.GONE);
                        }
                        // This overwrites the text set from the description above, so the name
                        // view ends up showing the publisher's full name.
                        name.setText(resp.user.fullName);
                        //avatar
                        ImageLoader.getInstance().displayImage(resp.user.avatar, avatar, ImageOptionsFactory.defaultPhotoOptions());
                        // Hides enrollment for the publisher's own job or one already applied to,
                        // in addition to the account checks made in initView.
                        if (NetPartTimeJobDetailActivity.this.job.isSelfPublish() || NetPartTimeJobDetailActivity.this.job.isApplied()) {
                            findViewById(R.id.enroll_view).setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
