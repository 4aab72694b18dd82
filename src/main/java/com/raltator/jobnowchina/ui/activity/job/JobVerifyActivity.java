/*
 * Shows the review progress of a posted job as a timeline and a three-step indicator, and lets the
 * poster act on the result. onCreate reads the job from the intent and picks checkType from its
 * status. load posts jobId and checkType to /job/checkRecords, rebuilds the timeline rows, and
 * uses the first record's status to choose the highlighted step and the bottom buttons. The
 * buttons pay the deposit through PayActivity, edit the job, cancel the post, skip the deposit, or
 * activate the job. The job and checkType fields are shared state that several network callbacks
 * change, and both payment success and a successful no-deposit call reload with flag 3 to force
 * the final step.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.PayParam;
import com.raltator.jobnowchina.model.Resp.JobDetailBResp;
import com.raltator.jobnowchina.model.Resp.SimpleResp;
import com.raltator.jobnowchina.model.Resp.VerifyStatusListResp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.model.VerifyStatus;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.PayActivity;
import com.raltator.jobnowchina.ui.activity.wallet.SetTransPwdActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.RecommendPersonListActivity;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;
import com.raltator.jobnowchina.util.ClickDebouncer;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;

import java.util.List;

/**
 * The activity registers itself as an OnOperItemClickL, but its own handler is empty. Each dialog
 * in onClick installs its own anonymous listener instead.
 */
public class JobVerifyActivity extends BaseActivity implements View.OnClickListener, OnOperItemClickL {

    /**
     * These four codes are compared only against the status of the first record that
     * /job/checkRecords returns. The comment on each line gives the meaning the UI assigns to it.
     */
    private static final String DEPOSITPAIED = "DEPOSITPAIED";           //           支付押金
    private static final String CREATED = "CREATED";                    //            待审核
    private static final String CHECKSUCCESSFULL = "CHECKSUCCESSFULL";   //         审核通过
    private static final String CHECKFAILED = "CHECKFAILED";           //             审核失败

    /**
     * ll_verify holds one inflated row per review record, and it is cleared on every successful
     * load.
     */
    LinearLayout ll_verify;
    LinearLayout releaseBtn;
    Button leftBtn;
    Button rightBtn;
    private TextView jobTitle;
    private ImageView jobIcon;
    private TextView jobDesc;
    /**
     * bottomTool holds leftBtn and rightBtn. load switches it between VISIBLE, INVISIBLE and GONE
     * depending on the review status.
     */
    View  bottomTool;

    /**
     * These three parallel arrays are indexed by step 0 to 2 and must have the same length.
     * setVerifySelection indexes mOks and mNums with values below mSteps.length.
     */
    private View[] mSteps;
    private TextView[] mNums;
    private ImageView[] mOks;

    NetPartTimeJob job;

    /**
     * status is a copy of the job status taken in onCreate and used only there to choose
     * checkType.
     */
    private int status;

    private boolean isFromPost;
    // 核实类型 1：核实前 2：核实后
    int checkType = 1;

    /**
     * onPause sets this flag so that onResume reloads only when coming back from another screen,
     * and never on the first resume.
     */
    boolean shouldRefreshOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_verify);
        setTitle(R.string.job_verify);
        // The job extra must be present. initView tolerates a null job, but the status read right
        // after it dereferences job directly.
        job = (NetPartTimeJob) getIntent().getSerializableExtra("job");
        isFromPost = getIntent().getBooleanExtra("isFromPost", false);
        initView();

        status = job.getStatus();
        // Statuses 2, 4 and 7 select checkType 2 and every other status selects 1. For example, a
        // job with status 4 queries with checkType 2.
        if (status == 2 || status == 4 || status == 7 ){
            checkType = 2;
        }else{
            checkType = 1;
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug("", "--- onAttachedToWindow --- ");
        // The first load of the records happens here, using the launching intent's flag, which
        // defaults to 0.
        int flag = getIntent().getIntExtra("flag", 0);
        load(flag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("", "--- onResume --- ");

        int flag = getIntent().getIntExtra("flag", 0);
        // A reload happens only after a pause and only if the launching intent carried a positive
        // flag. With flag 0, returning from PayActivity or an editor does not reload here.
        if (shouldRefreshOnResume && flag > 0) {
            load(flag);
        }
        shouldRefreshOnResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        shouldRefreshOnResume = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent forces checkType 2 and sets the local job status to 4 before reloading with
        // the new intent's flag. onBackPressed later returns this changed status.
        checkType = 2;
        job.setStatus(4);
        load(intent.getIntExtra("flag", 0));
    }


    private void initView() {
        ll_verify = (LinearLayout) findViewById(R.id.ll_verify);
        bottomTool = (View) findViewById(R.id.bottom_tool);

        leftBtn = (Button) getView(R.id.modify_job);
        // Clicks on leftBtn reach onClick through ClickDebouncer.
        ClickDebouncer.onClick(leftBtn, this);

        rightBtn = (Button) getView(R.id.cancel_post);
        releaseBtn = (LinearLayout) getView(R.id.post_now);


        mSteps = new View[3];
        mNums = new TextView[3];
        mOks = new ImageView[3];

        mOks[0] = getImageView(R.id.ok1);
        mOks[1] = getImageView(R.id.ok2);
        mOks[2] = getImageView(R.id.ok3);

        mNums[0] = getTextView(R.id.number1);
        mNums[1] = getTextView(R.id.number2);
        mNums[2] = getTextView(R.id.number3);

        mSteps[0] = ((View) findViewById(R.id.step1));
        mSteps[1] = ((View) findViewById(R.id.step2));
        mSteps[2] = ((View) findViewById(R.id.step3));
        // Step 0 starts selected and the later steps start disabled, and this stays until a load
        // response arrives.
        mSteps[0].setSelected(true);
        mSteps[1].setEnabled(false);
        mSteps[2].setEnabled(false);

        jobTitle = getTextView(R.id.job_title);
        jobDesc = getTextView(R.id.job_desc);
        jobIcon = getImageView(R.id.job_icon);
        // Title, description and icon are filled only when a job is present. An icon value of 0 or
        // less means no type icon, so the layout default is kept.
        if (job != null){
            jobTitle.setText(job.getTitle());
            jobDesc.setText(job.getDesc());
            int icon = DisplayUtils.getJobIconRes(job.getType());
            if (icon > 0) {
                jobIcon.setBackgroundResource(icon);
            }
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.job_view: {
                Intent intent = new Intent(this, QuickJobDetailActivity.class);
                intent.putExtra("jobId", job.getJobId());
                startActivity(intent);
                break;
            }
            // This button's meaning depends on the text load last gave it. The text cancel_post,
            // shown after CHECKFAILED, leads to cancelReleaseJob. Any other text, such as no_pay
            // after CHECKSUCCESSFULL, leads to the no-deposit confirmation.
            case R.id.cancel_post: {
                //定金未支付：放弃操作    审核失败：取消发布
                if (((Button) view).getText().toString().equals(getString(R.string.cancel_post))){
                    // Cancelling requires a transaction password. Without one, the user is sent to
                    // SetTransPwdActivity and shown a toast, and nothing is cancelled.
                    if (User.getUser().hasSetTransactionPwd) {
                        final ActionSheetDialog dialog = new ActionSheetDialog(this, new String[]{getString(R.string.confirm)}, null);
                        dialog.title(getString(R.string.verify_tips)).titleTextSize_SP(14.5f).show();

                        dialog.setOnOperItemClickL(new OnOperItemClickL() {
                            @Override
                            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dialog.dismiss();
                                cancelReleaseJob();
                            }
                        });
                    } else {
                        Intent intent = new Intent(this, SetTransPwdActivity.class);
                        startActivity(intent);
                        toast(getString(R.string.hasSetTransactionPwd));
                    }
                }else{
                    final ActionSheetDialog dialog = new ActionSheetDialog(this, new String[]{getString(R.string.confirm)}, null);
                    dialog.title(getString(R.string.verify_tips1)).titleTextSize_SP(14.5f).show();

                    dialog.setOnOperItemClickL(new OnOperItemClickL() {
                        @Override
                        public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            noDeposit();
                        }
                    });

                }
                break;
            }
            // leftBtn reads pay_now after CHECKSUCCESSFULL and modify_job after CHECKFAILED. Only
            // the exact pay_now text starts a payment, and every other text opens an editor.
            case R.id.modify_job: {
                //定金未支付：立即支付         审核失败：修改并重新核实
                if (((Button) view).getText().toString().equals(getString(R.string.pay_now))) {
                    if (User.getUser().hasSetTransactionPwd) {
                        // The button is disabled so a second tap cannot launch another payment.
                        // onActivityResult re-enables it on any non-OK result, and a successful
                        // load re-enables it after success.
                        leftBtn.setEnabled(false);
                        Intent intent = new Intent(this, PayActivity.class);

                        PayParam payParam = new PayParam();
                        payParam.setJobId(job.getJobId());
                        // The pay type PAYDEPO marks this as a deposit payment. Request code 407
                        // is the value onActivityResult checks to treat the result as this
                        // payment.
                        payParam.setPayType("PAYDEPO");
                        intent.putExtra("PayParam", payParam);

                        startActivityForResult(intent, 407);
                    } else {
                        Intent intent = new Intent(this, SetTransPwdActivity.class);
                        startActivity(intent);
                        toast(getString(R.string.hasSetTransactionPwd));
                    }
                } else {
                    // A job whose type equals the job_net string opens the net-job editor. Every
                    // other type, including an empty one, opens the quick-job editor. Both are
                    // opened in modify mode.
                    if (!TextUtils.isEmpty(job.getType()) && (job.getType().equals(getString(R.string.job_net)))) {
                        Intent intent = new Intent(this, PostNetPartTimeJobActivity.class);
                        intent.putExtra("job", job);
                        intent.putExtra("is_modify", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, PostQuickJobActivity.class);
                        intent.putExtra("is_modify", true);
                        intent.putExtra("job", job);
                        startActivity(intent);
                    }

                }
                break;
            }
            // Both release ids share one confirmation dialog. Confirming runs checkAdditional,
            // which decides which activate endpoint to call.
            case R.id.post_now:
            case R.id.post_now_btn: {
                final ActionSheetDialog dialog = new ActionSheetDialog(this, new String[]{getString(R.string.release_now)}, null);
                dialog.title(getString(R.string.release_tips)).titleTextSize_SP(14.5f).show();

                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        checkAdditional();

                    }
                });
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result re-enables leftBtn and stops, whatever the request code, so a
        // cancelled payment leaves the page as it was.
        if (resultCode != RESULT_OK) {
            leftBtn.setEnabled(true);
            return;
        }
        if (requestCode == 407) {
            toast("支付成功!");
            // A successful payment switches to checkType 2 and reloads with flag 3, which forces
            // the final step and the release button.
            checkType = 2;
            load(3);
        }
    }

    /**
     * Selects the step at the given position, marks the earlier steps as done
     * and disables the later ones.
     * @param position
     *            selected position
     */
    final void setVerifySelection(int position) {
        // Only the step at position is selected. Later steps are disabled, and earlier steps are
        // enabled and show their ok icon in place of the number. For position 1, step 1 is
        // selected, step 2 is disabled, and step 0 shows its check mark. The method never hides ok
        // icons or re-shows numbers, so marks from an earlier call remain.
        final int length = mSteps.length;
        for (int i = 0; i < length; i++) {
            if (i == position) {
                mSteps[i].setSelected(true);
            } else {
                mSteps[i].setSelected(false);
            }
        }

        for (int i = position + 1; i < mSteps.length; i++) {
            mSteps[i].setEnabled(false);
        }

        for (int i = 0; i < position; i++) {
            mSteps[i].setEnabled(true);
            mOks[i].setVisibility(View.VISIBLE);
            mNums[i].setVisibility(View.GONE);
    	}
    }

    /**
     * The server response is handled asynchronously. The flag only matters at the end, where 3
     * overrides the step chosen from the record status.
     */
    final void load(int flag) {
        Logger.debug("", "--- load flag = --- "+flag);
        showLoading(this.getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("jobId", job.getJobId());
        http.putToBody("checkType", checkType);
        http.post("/job/checkRecords", VerifyStatusListResp.class,
                new PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp jsHttp,
                                               ApiResponse apiResponse) {
                        try {
                            hideLoading();
                            VerifyStatusListResp resp = (VerifyStatusListResp) apiResponse;
                            if (resp.success) {

                                List<VerifyStatus> statuses = resp.statuses;
                                // A null or empty list returns early. The old timeline and buttons
                                // stay, and leftBtn stays in whatever enabled state it had.
                                if (statuses == null || statuses.size() == 0)
                                    return;

                                int size = statuses.size();
                                // Old rows are cleared so that repeated loads do not stack
                                // duplicate timelines.
                                ll_verify.removeAllViews();
                                for (int i =0;i<size;i++) {
                                    View verifyView = LayoutInflater.from(JobVerifyActivity.this).inflate(
                                            R.layout.adapter_auth_status, null);

                                    TextView txt_auth_status_name = (TextView) verifyView.findViewById(R.id.txt_auth_status_name);
                                    TextView txt_auth_status_desc = (TextView) verifyView.findViewById(R.id.txt_auth_status_datetime);
                                    TextView txt_auth_status_reason = (TextView) verifyView.findViewById(R.id.txt_auth_status_reason);
                                    ImageView img_auth_status = (ImageView) verifyView.findViewById(R.id.img_auth_status);

                                    View view_top = verifyView.findViewById(R.id.view_line_top);
                                    View view_bt = verifyView.findViewById(R.id.view_line_bt);

                                    VerifyStatus verifyStatus = statuses.get(i);

                                    // The first record is the top of the timeline, so it has no
                                    // line above it. Its dot shows fail only for CHECKFAILED, and
                                    // the later rows keep the layout's default dot.
                                    if (i == 0){
                                        //顶端的点
                                        view_top.setVisibility(View.GONE);
                                        img_auth_status.setBackgroundResource(verifyStatus.status.equals(CHECKFAILED) ? R.drawable.icon_point_fail : R.drawable.icon_point_suc);
                                    }

                                    // INVISIBLE hides the last row's lower connector but keeps its
                                    // space, so the row height does not change.
                                    if (i == size - 1) {
                                        view_bt.setVisibility(View.INVISIBLE);
                                    }

                                    //设置每一个审核内容
                                    txt_auth_status_name.setText(verifyStatus.reason);
                                    txt_auth_status_desc.setText(verifyStatus.time);
                                    // With no detail text the reason view is removed, and the row
                                    // height below then comes from the measurement alone.
                                    if (TextUtils.isEmpty(verifyStatus.reasonDetail)){
                                        txt_auth_status_reason.setVisibility(View.GONE);
                                    }else {
                                        txt_auth_status_reason.setText(verifyStatus.reasonDetail);
                                    }

                                    //自适应宽高
                                    verifyView.measure(0, 0);
                                    // measure(0, 0) uses unspecified specs, so the measured height
                                    // does not account for the detail text wrapping. The wrapped
                                    // height of the detail at an assumed width of 150dp is added
                                    // on top.
                                    int totalHeight;
                                    if (!TextUtils.isEmpty(verifyStatus.reasonDetail)){
                                        int wid = DisplayUtils.dpToPx(150);
                                        //根据详细原因的长度计算它的高度
                                        int n = getTextHeight(verifyStatus.reasonDetail, wid, txt_auth_status_reason.getTextSize(), txt_auth_status_reason.getTypeface());
                                        totalHeight = verifyView.getMeasuredHeight() + n;
                                    }  else  {
                                        totalHeight = verifyView.getMeasuredHeight();
                                    }

                                    // Each row gets a fixed height equal to totalHeight rather
                                    // than WRAP_CONTENT.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);

                                    if (i != 0){
                                        // Every row after the first is pulled up by 2dp so that
                                        // its top connector overlaps the previous row's bottom
                                        // connector.
                                        params.topMargin = DisplayUtils.dpToPx(-2);
                                    }

                                    ll_verify.addView(verifyView, params);
                                }

                                // leftBtn is re-enabled here after it was disabled for payment,
                                // once a non-empty record list arrives.
                                leftBtn.setEnabled(true);
                                int step = 0;
                                if (resp.statuses.size() > 0) {
                                    // Only the newest first record decides the step and the
                                    // buttons. The other records only feed the timeline.
                                    VerifyStatus verifyStatus = resp.statuses.get(0);

                                    if (verifyStatus.status.equals(CREATED)) {
                                        // 待审核
                                        //审核中
                                        step = 0;
                                        // While the review is pending there is no action to take,
                                        // so the tool bar is hidden but keeps its layout space.
                                        bottomTool.setVisibility(View.INVISIBLE);
                                    }else if (verifyStatus.status.equals(CHECKSUCCESSFULL)) {
                                        // 审核成功
                                        // 定金未支付：立即支付   放弃操作
                                        step = 1;
                                        bottomTool.setVisibility(View.VISIBLE);

                                        leftBtn.setText(getString(R.string.pay_now));
                                        rightBtn.setVisibility(View.VISIBLE);

                                        findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
                                        rightBtn.setText(getString(R.string.no_pay));
                                    } else if (verifyStatus.status.equals(CHECKFAILED)) {
                                        // 审核失败
                                        //定金未支付：修改并重新核实    审核失败：取消发布
                                        step = 0;
                                        bottomTool.setVisibility(View.VISIBLE);

                                        leftBtn.setText(getString(R.string.modify_job));
                                        rightBtn.setVisibility(View.VISIBLE);
                                        findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
                                        rightBtn.setText(getString(R.string.cancel_post));
                                    } else if (verifyStatus.status.equals(DEPOSITPAIED)) {
                                        // 定金已支付
                                        setVerifySelection(2);
                                        checkType = 2;
                                        step = 2;
                                        bottomTool.setVisibility(View.GONE);
                                        releaseBtn.setVisibility(View.VISIBLE);
                                    }
                                    // A status not in the four codes leaves step at 0 and the
                                    // buttons untouched.
                                    setVerifySelection(step);
                                    // Flag 3 forces the final state whatever the first record
                                    // says. onActivityResult after payment and noDeposit after
                                    // success both pass it.
                                    if (flag == 3) {
                                        setVerifySelection(2);
                                        checkType = 2;
                                        bottomTool.setVisibility(View.GONE);
                                        releaseBtn.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }


    /**
     * Estimates the pixel height of text wrapped at textWidth by counting lines, then multiplying
     * by the bounds height of the string "Py". For example, 40 characters with 15 fitting per line
     * advance j to 15, 30 and 45, giving 3 lines; with a "Py" height of 20px the result is 60.
     */
    public static int getTextHeight(String text, int textWidth, float textSize,Typeface type){
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTextSize(textSize);
        paint.setTypeface(type);
        int lines=0;
        int j=0;
        int len = text.length();
        // The loop stops once j reaches len - 1, so text of length 0 or 1 counts 0 lines and
        // returns 0.
        while(j < len-1)
        {
            // breakText measures forward from j and returns how many characters fit in textWidth.
            // That count advances j to the start of the next line.
            j += paint.breakText(text, j, len, true, textWidth, null);
            lines++;
        }

        Rect rect = new Rect();
        paint.getTextBounds("Py", 0, 2, rect);
        int h = (int) Math.floor(rect.height() * lines);
        return h;
    }


    /**
     * Job details are fetched first only to learn whether an additional job is attached, and that
     * answer is passed to active. The try block covers only building and sending the request.
     */
    final void checkAdditional(){
        try {
        showLoading();
        JSHttp http = createJSHttp();
        http.putToBody("jobId", job.getJobId());
        http.post("/job/getJobDetailForB", JobDetailBResp.class, new PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, ApiResponse apiResponse) {
                hideLoading();
                if(apiResponse.success){
                    JobDetailBResp jobDetailBResp = (JobDetailBResp) apiResponse;
                    // The endpoint depends on addtionalJob being non-null. A failed response shows
                    // the server message and does not activate.
                    active(jobDetailBResp.addtionalJob != null);
                }else toast(apiResponse.msg);
            }

        });
        } catch (Exception e) {
             e.printStackTrace();
        }
    }


    /**
     * On success, the local job status becomes 5 and the result is set to RESULT_OK.
     * RecommendPersonListActivity is then opened with the updated job, and this screen finishes.
     */
    final void active(boolean hasAdditional) {
        showLoading(this.getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("jobId", job.getJobId());

        http.post(hasAdditional ? "/job/activateJobAdditional" : "/job/activate", SimpleResp.class,
                new PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp jsHttp,
                                               ApiResponse apiResponse) {
                        try {
                            hideLoading();
                            SimpleResp resp = (SimpleResp) apiResponse;
                            if (resp.success) {
                                job.setStatus(5);
                                setResult(RESULT_OK);
                                Intent intent = new Intent(JobVerifyActivity.this, RecommendPersonListActivity.class);
                                intent.putExtra("job", job);
                                startActivity(intent);
                                finish();
                            } else {
                                toast(resp.msg);
                            }
                        } catch (Exception e) {
                            // Failures inside the callback are logged and the screen stays as it
                            // is.
                            Logger.error("", e.getMessage());
                        }
                    }

                });
    }

    @Override
    public void onLeftButtonPressed() {
        // The left title button behaves exactly like the system back button.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK together with the current job, including any status this
        // screen changed, to the caller.
        Intent intent = new Intent();
        intent.putExtra("job", job);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onOperItemClick(AdapterView<?> adview, View view, int position,
                                long id) {

    }

    /**
     * This is reached only after the cancel confirmation, with a transaction password set. On
     * success, the screen finishes without setting a result here, and on failure the server
     * message is toasted.
     */
    final void cancelReleaseJob() {
        showLoading(this.getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("jobId", job.getJobId());
        http.post("/job/cancelReleaseJob", SimpleResp.class,
                new PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp jsHttp,
                                               ApiResponse apiResponse) {
                        try {
                            hideLoading();
                            SimpleResp resp = (SimpleResp) apiResponse;
                            if (resp.success) {
                                finish();
                            } else {
                                toast(resp.msg);
                            }
                        } catch (Exception e) {
                            Logger.error("", e.getMessage());
                        }
                    }

                });
    }

    /**
     * This is reached from the no_pay confirmation. On success it follows the same path as a paid
     * deposit: checkType 2 and a reload with flag 3.
     */
    final void noDeposit() {
        showLoading(this.getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("jobId", job.getJobId());
        http.post("/job/noDepositProcess", SimpleResp.class,
                new PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp jsHttp,
                                               ApiResponse apiResponse) {
                        try {
                            hideLoading();
                            SimpleResp resp = (SimpleResp) apiResponse;
                            if (resp.success) {
                              checkType = 2;
                                load(3);
                            } else {
                                toast(resp.msg);
                            }
                        } catch (Exception e) {
                            Logger.error("", e.getMessage());
                        }
                    }

                });
    }

}
