/*
 * Displays a resume for editing and saves its basic fields back to the server. The resume arrives
 * either as a serialized intent extra or from a server fetch, which ResumeLoadListener stores into
 * mResume before redrawing. fillData and its helpers rebuild the video preview, the intent tags
 * and three capped lists from mResume on every onResume. Each list row carries its model as a view
 * tag, which the matching click listener reads to open an editor. Saving posts the video URL,
 * avatar, joined self-comments and introduction, and SaveResumeListener closes the screen on
 * success.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Cert;
import com.raltator.jobnowchina.model.Education;
import com.raltator.jobnowchina.model.FullJobInfo;
import com.raltator.jobnowchina.model.PartTimeJobInfo;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Resume;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.PersonEvaActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.ui.widget.URLImageView;

import java.util.ArrayList;

public class EditResumeActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult, each acted on in onActivityResult.
     */
    private static final int REQ_SELF_COM = 2;
    private static final int REQ_VIDEOVIEW = 9;
    private static final int REQ_JOB_INTENT = 12;

    /**
     * The resume being edited; it stays null until the intent extra or the server load supplies
     * it, and the fill and save methods read it without their own null checks.
     */
    Resume mResume;
    /**
     * Holds the job-intent tags; saveResumeInfo checks its children before it allows a save.
     */
    FlowLayout mIntentView;
    ImageView play;
    /**
     * Package-visible so VideoThumbnailTask can set the fetched frame on it.
     */
    URLImageView videoImage;
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_resume);
        getTitleBar().setRightButtonText(R.string.save);
        videoImage = (URLImageView) findViewById(R.id.imageView20);
        play = (ImageView) getView(R.id.play);
        mIntentView = (FlowLayout) findViewById(R.id.intent_tag);
        inflater = getLayoutInflater();
        // Each receiver is given this activity and listens for one of the three add-item actions.
        registerReceiver(new JobExpAddReceiver(this), new IntentFilter("ACTION_ADD_JOB_EXP"));
        registerReceiver(new EduExpAddReceiver(this), new IntentFilter("ACTION_ADD_EDU_EXP"));
        registerReceiver(new EduCertAddReceiver(this), new IntentFilter("ACTION_ADD_EDU_CERT"));
        // A "sign" of 1 fetches the resume from the server, so mResume is still null when onResume
        // first runs and ResumeLoadListener fills the screen once the reply arrives.
        if (getIntent().getIntExtra("sign", 0) == 1) {
            load();
        } else {
            mResume = (Resume) getIntent().getSerializableExtra("resume");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here also redraws the lists after returning from any editor, since those
        // editors are started without a result.
        if (mResume != null) {
            fillData();
        }
    }

    /**
     * Turns the add button off once 10 rows are shown; fillJobExp never adds more than 10, so the
     * count tops out there.
     */
    final void ifOutJobExpLimit() {
        if (((ViewGroup) findViewById(R.id.job_experience)).getChildCount() >= 10) {
            findViewById(R.id.add_job_exp).setEnabled(false);
        } else {
            findViewById(R.id.add_job_exp).setEnabled(true);
        }
    }

    final void ifOutEduLimit() {
        // 8 matches the cap that fillAdu applies to education rows.
        if (((ViewGroup) findViewById(R.id.edu_experience)).getChildCount() >= 8) {
            findViewById(R.id.add_edu_exp).setEnabled(false);
        } else {
            findViewById(R.id.add_edu_exp).setEnabled(true);
        }
    }

    final void ifOutCerLimit() {
        if (((ViewGroup) findViewById(R.id.edu_cert)).getChildCount() >= 10) {
            findViewById(R.id.add_edu_cert).setEnabled(false);
        } else {
            findViewById(R.id.add_edu_cert).setEnabled(true);
        }
    }

    /**
     * Without a URL, the play icon stands in as the image and the overlay is hidden. With a URL,
     * the avatar drawable shows until the background frame grab replaces it.
     */
    private void initVideoImage() {
        if (TextUtils.isEmpty(mResume.videoUrl)) {
            videoImage.setImageResource(R.drawable.icon_play);
            play.setVisibility(View.GONE);
        } else {
            videoImage.setImageResource(R.drawable.ico_avatar);
            play.setVisibility(View.VISIBLE);
            loadVideoThumbnail(mResume.videoUrl);
        }
    }

    final void fillData() {
        // Each helper clears its container first, so repeated calls from onResume and from the
        // load listener do not stack rows.
        initVideoImage();
        ((FlowLayout) findViewById(R.id.intent_tag)).addDisplayAll(mResume.intents, R.color.color_orange_text);
        fillJobExp();
        fillAdu();
        fillCert();
    }

    final void fillJobExp() {
        ViewGroup jobViewGroup = (ViewGroup) findViewById(R.id.job_experience);
        // Without this, every onResume would append a second copy of each row.
        jobViewGroup.removeAllViews();
        // Full-time and part-time jobs share one cap of 10, with full-time jobs first; for
        // example, 7 full-time and 5 part-time give 7 rows, then min(5, 10 - 7) = 3 part-time
        // rows.
        int jobExpCnt = Math.min(mResume.fullTimeJobs.size(), 10);
        for (int i = 0; i < jobExpCnt; i++) {
            FullJobInfo jobInfo = mResume.fullTimeJobs.get(i);
            View jobExpItem = getLayoutInflater().inflate(R.layout.view_reume_simple_item, null);
            ((TextView) jobExpItem.findViewById(R.id.title)).setText(jobInfo.company);
            ((TextView) jobExpItem.findViewById(R.id.time)).setText(jobInfo.timeStr);
            // fullJobClickListener casts this tag back to FullJobInfo, so tag and listener must
            // match.
            jobExpItem.setTag(jobInfo);
            jobExpItem.setOnClickListener(fullJobClickListener);
            jobViewGroup.addView(jobExpItem);
        }
        // Reuses jobExpCnt for the slots left after the full-time loop; with 10 or more full-time
        // jobs this is 0 and no part-time rows appear.
        jobExpCnt = Math.min(mResume.partTimeJobs.size(), 10 - jobExpCnt);
        for (int i = 0; i < jobExpCnt; i++) {
            PartTimeJobInfo jobInfo = mResume.partTimeJobs.get(i);
            View jobExpItem = getLayoutInflater().inflate(R.layout.view_reume_simple_item, null);
            ((TextView) jobExpItem.findViewById(R.id.title)).setText(jobInfo.company);
            ((TextView) jobExpItem.findViewById(R.id.time)).setText(jobInfo.timeStr);
            jobExpItem.setOnClickListener(partTimeJobClickListener);
            jobExpItem.setTag(jobInfo);
            jobViewGroup.addView(jobExpItem);
        }
        // Runs after both loops so the button state reflects the combined row count.
        ifOutJobExpLimit();
    }

    final void fillAdu() {
        ViewGroup aduViewGroup = (ViewGroup) findViewById(R.id.edu_experience);
        aduViewGroup.removeAllViews();
        // Capped at 8, the same limit ifOutEduLimit enforces on the add button.
        int aduCnt = Math.min(mResume.educations.size(), 8);
        for (int i = 0; i < aduCnt; i++) {
            Education education = mResume.educations.get(i);
            View aduItem = getLayoutInflater().inflate(R.layout.view_reume_simple_item, null);
            ((TextView) aduItem.findViewById(R.id.title)).setText(education.school);
            ((TextView) aduItem.findViewById(R.id.time)).setText(education.duration);
            aduItem.setTag(education);
            aduItem.setOnClickListener(eduExpClickListener);
            aduViewGroup.addView(aduItem);
        }
        ifOutEduLimit();
    }

    final void fillCert() {
        ViewGroup certViewGroup = (ViewGroup) findViewById(R.id.edu_cert);
        certViewGroup.removeAllViews();
        // Capped at 10, the same limit ifOutCerLimit uses.
        int certCnt = Math.min(mResume.certs.size(), 10);
        for (int i = 0; i < certCnt; i++) {
            Cert cert = mResume.certs.get(i);
            View certItem = getLayoutInflater().inflate(R.layout.view_reume_simple_item, null);
            ((TextView) certItem.findViewById(R.id.title)).setText(cert.name);
            ((TextView) certItem.findViewById(R.id.time)).setText(cert.timeStr);
            certItem.setTag(cert);
            certItem.setOnClickListener(certClickListener);
            certViewGroup.addView(certItem);
        }
        ifOutCerLimit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRightButtonPressed() {
        super.onRightButtonPressed();
        saveResumeInfo();
    }

    private void saveResumeInfo() {
        // Saving goes ahead only when the intent tag layout has at least one child whose id
        // differs from the layout's own id. Otherwise a toast asks for a job intent and nothing is
        // sent.
        if (!(mIntentView.getChildCount() == 0 || mIntentView.getChildAt(0).getId() == R.id.intent_tag)) {
            JSHttp http = new JSHttp();
            showLoading(getString(R.string.loading));
            http.putToBody("personalVidioUrl", mResume.videoUrl);
            http.putToBody("avatar", mResume.avatar);
            // The comments are joined with commas and the trailing comma is cut: ["a", "b"] builds
            // "a,b," and becomes "a,b". An empty list stays "".
            String evaluateString = "";
            for (int i = 0; i < mResume.selfCommentList.size(); i++) {
                evaluateString += mResume.selfCommentList.get(i);
                evaluateString += ",";
            }
            if (evaluateString.length() > 0) {
                evaluateString = evaluateString.substring(0, evaluateString.length() - 1);
            }
            http.putToBody("evaluation", evaluateString);
            http.putToBody("introduction", mResume.introduction);
            // SaveResumeListener hides the loading view shown above and finishes this screen on
            // success.
            http.post("/personalResume/modifyPersonalResumeBasicInfo", Resp.SimpleResp.class, new SaveResumeListener(this));
        } else {
            toast(R.string.fill_job_intent_please);
        }
    }

    /**
     * Routes clicks by view id. Only the video, self-comment and job-intent screens return
     * results, and those are handled in onActivityResult.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.video:    //视频个人介绍
                Intent vi = new Intent(this, VedioIntroduceActivity.class);
                vi.putExtra("from_edit", true);
                startActivityForResult(vi, REQ_VIDEOVIEW);
                break;

            case R.id.self_comment:
                Intent intent2 = new Intent(this, PersonEvaActivity.class);
                intent2.putExtra("type", 1);
                intent2.putExtra("title", getString(R.string.self_comment));
                intent2.putExtra("data", new ArrayList<String>());
                startActivityForResult(intent2, REQ_SELF_COM);
                break;

            case R.id.job_intent:
                Intent intent3 = new Intent(this, EditResumeIntentActivity.class);
                intent3.putExtra("isEdit", true);
                intent3.putExtra("RESUME", mResume);
                startActivityForResult(intent3, REQ_JOB_INTENT);
                break;

            // The dialog is shown before its text and handlers are set. Its left button adds a
            // part-time job and its right button adds a full-time job.
            case R.id.add_job_exp:
                CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
                dialog.show();
                dialog.setMessage(R.string.please_select_job_type);
                dialog.setLeft_btn(R.string.add_part_time_job);
                dialog.setRight_btn(R.string.add_full_job);
                dialog.setLeft_Ocl(new PartTimeJobDialogListener(EditResumeActivity.this, dialog));
                dialog.setRight_Ocl(new FullJobDialogListener(EditResumeActivity.this, dialog));
                break;

            case R.id.add_edu_exp:
                // This is the same editor the education rows open, but here it gets no "mode"
                // extra.
                Intent intent4 = new Intent(this, AddAducationActivity.class);
                startActivity(intent4);
                break;

            case R.id.add_edu_cert:
                Intent intent5 = new Intent(this, AddCertificateActivity.class);
                startActivity(intent5);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing in the resume.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_VIDEOVIEW:
                    // A missing extra (done without a new recording) keeps the current video.
                    String videoUrl = data.getStringExtra("videoUrl");
                    if (!TextUtils.isEmpty(videoUrl)) mResume.videoUrl = videoUrl;
                    initVideoImage();
                    break;
                case REQ_SELF_COM:
                    // The picked comments come back as one comma-joined string in "tag".
                    String comments = data.getStringExtra("tag");
                    // This reverses the join in saveResumeInfo: "a,b" becomes ["a", "b"], so the
                    // new list is what the next save sends.
                    mResume.selfCommentList = TextUtils.isEmpty(comments) ? new ArrayList<String>() : new ArrayList<String>(java.util.Arrays.asList(comments.split(",")));
                    break;
                case REQ_JOB_INTENT:
                    // The intent editor returns nothing read here, so the whole resume is fetched
                    // again and redrawn.
                    load();//刷新职位意图
                    break;
            }
        }
    }

    private void loadVideoThumbnail(String videoUrl) {
        //将网络视频的地址传过去
        new VideoThumbnailTask(EditResumeActivity.this).execute(videoUrl);
    }

    /**
     * Opens the education editor with the tapped row's Education as the "mode" extra.
     */
    private View.OnClickListener eduExpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Education education = (Education) v.getTag();
            Intent intent = new Intent(EditResumeActivity.this, AddAducationActivity.class);
            intent.putExtra("mode", education);
            startActivity(intent);
        }
    };

    /**
     * Opens the full-time job editor with the tapped row's FullJobInfo as the "mode" extra.
     */
    private View.OnClickListener fullJobClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FullJobInfo fullJobInfo = (FullJobInfo) v.getTag();
            Intent intent = new Intent(EditResumeActivity.this, AddFullTimeJobActivity.class);
            intent.putExtra("mode", fullJobInfo);
            startActivity(intent);
        }
    };

    /**
     * Opens the part-time job editor with the tapped row's PartTimeJobInfo as the "mode" extra.
     */
    private View.OnClickListener partTimeJobClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PartTimeJobInfo partTimeJobInfo = (PartTimeJobInfo) v.getTag();
            Intent intent = new Intent(EditResumeActivity.this, AddPartTimeJobActivity.class);
            intent.putExtra("mode", partTimeJobInfo);
            startActivity(intent);
        }
    };

    /**
     * Opens the certificate editor with the tapped row's Cert as the "mode" extra.
     */
    private View.OnClickListener certClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Cert cert = (Cert) v.getTag();
            Intent intent = new Intent(EditResumeActivity.this, AddCertificateActivity.class);
            intent.putExtra("mode", cert);
            startActivity(intent);
        }
    };

    /**
     * Called from onCreate and after the job-intent editor returns; the reply replaces mResume
     * through ResumeLoadListener.
     */
    private void load() {
        JSHttp http = new JSHttp();
        http.putToBody("id", 0);
        http.post("/personalResume/getPersonalResumeAllInfo", Resp.ResumeAllInfoResp.class, new ResumeLoadListener(this));
    }
}
