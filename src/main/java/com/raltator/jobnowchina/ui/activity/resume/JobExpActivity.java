/*
 * Shows a resume's work experience, with full-time and part-time jobs mixed in one LinearLayout of
 * InputIconItemView rows under a shared cap of MAX_NUM. When the window attaches it fetches the
 * full-time list, and that callback then fetches the part-time list; only the second callback
 * renders both, full-time rows first. Each row keeps its job object as its default tag and a kind
 * marker under key R.string.app_id (1 full-time, 2 part-time), so an id lookup only matches rows
 * of the right kind. Editors run with request code 1 or 2 and return 101 add, 102 delete or 103
 * edit. The right button saves progress 2 and opens EditResumeIntentActivity, asking first when no
 * jobs are listed.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.FullJobInfo;
import com.raltator.jobnowchina.model.PartTimeJobInfo;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.InputIconItemView;
import com.raltator.jobnowchina.ui.widget.InputItemView;

import java.util.ArrayList;
import java.util.List;

public class JobExpActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout mContent;
    /**
     * One flag for both job kinds: true while the container holds no job rows. It decides whether
     * an add clears the container and whether the right button shows the skip dialog.
     */
    boolean isEmpty = true;
    /**
     * Counts full-time and part-time rows together.
     */
    public static final int MAX_NUM = 10;
    /**
     * Buffers between the two chained loads. They are only appended to here, so they hold every
     * entry received since the activity was created.
     */
    List<FullJobInfo> fullinfos = new ArrayList<>();
    List<PartTimeJobInfo> partinfos = new ArrayList<>();
    private Button addFullJobBtn, addPartJobBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_exp);
        setTitle(R.string.job_exp);
        mContent = (LinearLayout) findViewById(R.id.content);
        addFullJobBtn = getButton(R.id.add_full_job);
        addPartJobBtn = getButton(R.id.add_part_time_job);
    }

    /**
     * Only the full-time list is requested here; the part-time request is started from its
     * callback.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadFullTimelist();
    }

    final void addFullJob(final FullJobInfo fullJobInfo) {
        final InputIconItemView iiv = new InputIconItemView(this);
        iiv.setName(fullJobInfo.timeStr);
        iiv.setTitle(fullJobInfo.company);
        iiv.setLineShowOrDidden(false);
        iiv.setTag(fullJobInfo);
        // Kind marker 1 under the resource-id key. It is stored as a boxed Integer, which is why
        // findFullJobItem compares it with equals(1).
        iiv.setTag(R.string.app_id, 1);//设置id
        iiv.setIcon(R.drawable.icon_fulljob);
        iiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(JobExpActivity.this, AddFullTimeJobActivity.class).putExtra("mode", (FullJobInfo) iiv.getTag()), 1);

            }
        });
        mContent.addView(iiv);
        ifOutLimit();
    }

    /**
     * Both add buttons share one cap: for example, 6 full-time plus 4 part-time rows makes 10 and
     * disables both.
     */
    private void ifOutLimit() {
        if (mContent.getChildCount() >= MAX_NUM) {
            addFullJobBtn.setEnabled(false);
            addPartJobBtn.setEnabled(false);
        } else {
            addFullJobBtn.setEnabled(true);
            addPartJobBtn.setEnabled(true);
        }
    }

    /**
     * Same as addFullJob for a part-time job: part-time icon, kind marker 2 and request code 2 for
     * the editor.
     */
    final void addPartJob(final PartTimeJobInfo fullJobInfo) {
        final InputIconItemView iiv = new InputIconItemView(this);
        iiv.setName(fullJobInfo.timeStr);
        iiv.setTitle(fullJobInfo.company);
        iiv.setLineShowOrDidden(false);
        iiv.setTag(fullJobInfo);
        iiv.setIcon(R.drawable.icon_partjob);
        iiv.setTag(R.string.app_id, 2);
        iiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(JobExpActivity.this, AddPartTimeJobActivity.class).putExtra("mode", (PartTimeJobInfo) iiv.getTag()), 2);
            }
        });
        mContent.addView(iiv);
        ifOutLimit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result 101 adds a row. Here the flag is cleared before the add, while the
                // part-time branch clears it after; addFullJob does not read the flag, so the
                // order makes no difference.
                if (resultCode == 101) {//添加
                    FullJobInfo job = (FullJobInfo) data.getSerializableExtra("mode");
                    if (isEmpty) {
                        mContent.removeAllViews();
                    }
                    isEmpty = false;
                    addFullJob(job);
                } else if (resultCode == 102) {//删除
                    // Deletes by id among full-time rows only. When the container becomes empty
                    // the empty view comes back with addView's default layout params, while the
                    // part-time branch gives it match_parent in both directions (-1, -1).
                    InputItemView ii = findFullJobItem(data.getIntExtra("mode_id", 0));
                    mContent.removeView(ii);
                    if (mContent.getChildCount() == 0) {
                        View view = LayoutInflater.from(this).inflate(R.layout.view_empty_job_exp, null);
                        mContent.addView(view);
                        isEmpty = true;
                    }
                    ifOutLimit();
                } else if (resultCode == 103) {//修改
                    FullJobInfo job = (FullJobInfo) data.getSerializableExtra("mode");
                    // The edited full-time row is found by id, its text is refreshed and its tag
                    // replaced; the kind marker stays as it was.
                    InputItemView ii = findFullJobItem(job.id);
                    ii.setName(job.timeStr);
                    ii.setTitle(job.company);
                    ii.setTag(job);
                }
                break;
            case 2:
                if (resultCode == 101) {//添加
                    PartTimeJobInfo job = (PartTimeJobInfo) data.getSerializableExtra("mode");
                    if (isEmpty) {
                        mContent.removeAllViews();
                    }
                    addPartJob(job);
                    isEmpty = false;
                } else if (resultCode == 102) {//删除
                    InputItemView ii = findPartJobItem(data.getIntExtra("mode_id", 0));
                    mContent.removeView(ii);
                    if (mContent.getChildCount() == 0) {
                        View view = LayoutInflater.from(this).inflate(R.layout.view_empty_job_exp, null);
                        mContent.addView(view, new LinearLayout.LayoutParams(-1, -1));
                        isEmpty = true;
                    }
                    ifOutLimit();
                } else if (resultCode == 103) {//修改
                    PartTimeJobInfo job = (PartTimeJobInfo) data.getSerializableExtra("mode");
                    InputItemView ii = findPartJobItem(job.id);
                    ii.setName(job.timeStr);
                    ii.setTitle(job.company);
                    ii.setTag(job);
                }
                break;
        }
    }

    /**
     * Rows whose kind marker is not 1 are skipped, so a part-time job with the same id is never
     * returned; null if nothing matches. Every child is cast and asked for its marker, so the
     * container is expected to hold only job rows.
     */
    private InputItemView findFullJobItem(int id) {
        int count = mContent.getChildCount();
        for (int i = 0; i < count; i++) {
            InputItemView ii = (InputItemView) mContent.getChildAt(i);
            if (ii.getTag(R.string.app_id).equals(1)) {
                FullJobInfo e = (FullJobInfo) ii.getTag();
                if (e.id == id)
                    return ii;
            }
        }
        return null;

    }

    /**
     * Mirror of findFullJobItem for rows marked 2.
     */
    private InputItemView findPartJobItem(int id) {
        int count = mContent.getChildCount();
        for (int i = 0; i < count; i++) {
            InputItemView ii = (InputItemView) mContent.getChildAt(i);
            if (ii.getTag(R.string.app_id).equals(2)) {
                PartTimeJobInfo e = (PartTimeJobInfo) ii.getTag();
                if (e.id == id)
                    return ii;
            }
        }
        return null;

    }

    @Override
    public void onClick(View v) {
        // The two add buttons open empty editors; their request codes match the row click
        // handlers, so results for new and existing jobs follow the same path.
        switch (v.getId()) {
            case R.id.add_part_time_job:
                startActivityForResult(new Intent(this, AddPartTimeJobActivity.class), 2);
                break;
            case R.id.add_full_job:
                startActivityForResult(new Intent(this, AddFullTimeJobActivity.class), 1);
                break;
        }
    }

    @Override
    public void onRightButtonPressed() {
        super.onRightButtonPressed();
        // The skip dialog appears only when no job rows are shown; otherwise progress is saved and
        // the next screen opens at once.
        if (isEmpty) {
            show();
        } else {
            submitProgress();
            jump();
        }
    }

    /**
     * The left button only closes the dialog; the right button closes it, saves progress and moves
     * on.
     */
    private void show() {
        final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
        dialog.show();
        dialog.setMessage("您还未完善工作经历，是否跳过？");
        dialog.setLeft_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRight_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitProgress();
                jump();
            }
        });
    }

    /**
     * The incoming "needRec" flag, false when absent, is passed on to the next step.
     */
    final void jump() {
        Intent i = new Intent(this, EditResumeIntentActivity.class);
        i.putExtra("needRec", getIntent().getBooleanExtra("needRec", false));
        startActivity(i);
    }

    /**
     * Sends progress 2. Only a successful response sets the local user's resumeProgress to 2 and
     * saves it; otherwise the server message is toasted and exceptions are caught and ignored.
     */
    final void submitProgress() {
        JSHttp http = new JSHttp();
        http.putToBody("progress", 2);
        http.post("/personalResume/savePersonalResumeProgress", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse result) {
                try {
                    Resp.SimpleResp re = (Resp.SimpleResp) result;
                    if (re.success) {
                        User u = User.getUser();
                        u.resumeProgress = 2;
                        u.save();
                    } else {
                        toast(result.msg);
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * First of the two chained requests; it only buffers full-time jobs into fullinfos and renders
     * nothing itself.
     */
    private void loadFullTimelist() {
        JSHttp http = new JSHttp();
        http.post("/personalResume/getFullTimeExperienceList", Resp.FullJobListResp.class, new JSHttp.PostResponseListener() {

            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse result) {
                try {
                    Resp.FullJobListResp re = (Resp.FullJobListResp) result;
                    if (re.success) {
                        // A null or empty list adds nothing, but the part-time list is still
                        // requested. If this response does not report success, the message is
                        // shown and the part-time list is still requested.
                        if (re.fullJobs != null && re.fullJobs.size() > 0) {
                            fullinfos.addAll(re.fullJobs);
                        }
                    } else {
                        toast(result.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This call sits outside the try, so the part-time request is made even when
                // handling this response throws.
                loadPartTimelist();

            }
        });
    }

    /**
     * Renders both buffers, but only on a successful part-time response; on failure nothing is
     * drawn, even full-time jobs that were already fetched. The container is cleared only if
     * either buffer has entries: for example, 2 full-time and 1 part-time give 3 rows and isEmpty
     * false, while two empty lists keep the initial content and leave isEmpty true.
     */
    final void loadPartTimelist() {
        JSHttp http = new JSHttp();
        http.post("/personalResume/getPartTimeExperienceList", Resp.PartJobListResp.class, new JSHttp.PostResponseListener() {


            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse result) {
                try {
                    Resp.PartJobListResp re = (Resp.PartJobListResp) result;
                    if (re.success) {
                        if (re.partJobs != null && re.partJobs.size() > 0) {
                            partinfos.addAll(re.partJobs);
                        }
                        if (partinfos.size() > 0 || fullinfos.size() > 0) {
                            mContent.removeAllViews();
                            isEmpty = false;
                        }
                        // Every buffered entry is added with no cap; once the row count reaches
                        // MAX_NUM, ifOutLimit disables both add buttons.
                        for (int i = 0; i < fullinfos.size(); i++) {
                            addFullJob(fullinfos.get(i));
                        }
                        for (int i = 0; i < partinfos.size(); i++) {
                            addPartJob(partinfos.get(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
