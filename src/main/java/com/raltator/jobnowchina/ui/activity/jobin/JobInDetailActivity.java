/*
 * Shows one part-time job the user is involved in: a StateView timeline of its history and a row
 * of action buttons chosen by a comma-separated action string from the server. onCreate reads the
 * job from the intent, and initView wires the state views and calls refreshItem, which queries the
 * job and hands its operateAction to refreshAction to fill the button slots and the title-bar
 * menu. Each button carries a string-resource id as its tag, and onClick switches on that tag to
 * open confirmation dialogs, other screens or POST requests. After a successful operation the code
 * updates the local phase and status, posts to handler so load refetches the history, calls
 * refreshItem again and sets RESULT_OK for the caller.
 */
package com.raltator.jobnowchina.ui.activity.jobin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ImageGridAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.Html5Activity;
import com.raltator.jobnowchina.ui.activity.common.ImageDetailActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.ChatActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.JGridView;
import com.raltator.jobnowchina.ui.widget.StateView;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.DialogMenuItem;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;

import java.util.ArrayList;
import java.util.List;

/**
 * 在招界面
 */
public class JobInDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * JOIN, GIVE_UP and COMPLETE equal the type numbers 1, 2 and 3 that showConfirmDialog maps to
     * messages, while FORCE_PAY and ADD_LIB serve as DialogMenuItem ids in onRightButtonPressed.
     */
    public static final int JOIN = 1;
    public static final int GIVE_UP = 2;
    public static final int COMPLETE = 3;
    public static final int FORCE_PAY = 4;
    public static final int ADD_LIB = 5;
    /**
     * Read from the "job" extra in onCreate; every request method takes its jobId, systemUid or
     * taskId from it, and refreshItem overwrites its taskId with the server's latest value.
     */
    NetPartTimeJob job;
    StateView stateView;
    /**
     * Shown by refreshAction when the action string holds finish_job or upload_data, and hidden at
     * the start of every non-empty refresh.
     */
    private View finishJob;
    /**
     * Clicks on all four go to onClick; hideActionButtons skips tv_state1, so the first slot stays
     * visible while the others are refilled from index 1.
     */
    private TextView state1;
    private TextView state2;
    private TextView state3;
    private TextView state4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobin_detail);
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras with a "job" entry, because the result is dereferenced on
        // the next line.
        job = (NetPartTimeJob) bundle.getSerializable("job");
        setTitle(job.getTitle());
        initView();
    }

    /**
     * Local copy of the job's progress, seeded from job in initView and overwritten after each
     * successful operation; refreshItem later replaces phase only. In onRightButtonPressed, phase
     * 0 makes the exit item cancel the application instead of dropping out of the job.
     */
    int phase;
    int status;

    private void initView() {
        TextView tv = (TextView) getView(R.id.tv_state1);
        // onClick switches on this tag, so tapping the first slot opens QuickJobDetailActivity for
        // this job.
        tv.setTag(R.string.job_detail);
        tv.setOnClickListener(this);
        finishJob = getView(R.id.finish);

        stateView = (StateView) findViewById(R.id.stateview);

        state1 = (TextView) findViewById(R.id.tv_state1);
        state2 = (TextView) findViewById(R.id.tv_state2);
        state3 = (TextView) findViewById(R.id.tv_state3);
        state4 = (TextView) findViewById(R.id.tv_state4);
        state1.setOnClickListener(this);
        state2.setOnClickListener(this);
        state3.setOnClickListener(this);
        state4.setOnClickListener(this);

        if (job != null) {
            phase = job.getPhase();
            status = job.getStatus();
        }
        // The buttons are filled only when the asynchronous response arrives, so the row starts as
        // laid out in XML.
        refreshItem();
    }

    /**
     * Holds the labels "对话" and "退出工作" that refreshAction adds for the chat and quit_job actions;
     * these take no button slot and appear only in the action sheet opened from the title bar's
     * right button.
     */
    List<String> extMenus = new ArrayList<String>();

    @Override
    public void onRightButtonPressed() {
        // The list is final because the click listener below resolves the tapped item by position
        // in it.
        final ArrayList<DialogMenuItem> list = new ArrayList<DialogMenuItem>();

        // Matches the exact Chinese labels that refreshAction puts in extMenus, so the strings in
        // both places must stay identical.
        for (String m : extMenus) {
            if (m.equals("对话"))
                list.add(new DialogMenuItem(ADD_LIB, getString(R.string.dialogue)));
            else if (m.equals("退出工作"))
                list.add(new DialogMenuItem(FORCE_PAY, getString(R.string.exit_job)));
        }
        final ActionSheetDialog dialog = new ActionSheetDialog(this, list, null);
        dialog.titleTextSize_SP(14.5f).isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The exit item runs without a confirmation step; both canclApply and exitJob
                // close the screen on success.
                switch (list.get(position).id) {
                    case FORCE_PAY:
                        if (phase == 0)
                            canclApply();
                        else
                            exitJob();
                        break;
                    case ADD_LIB:
                        chat();
                        break;
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fetches the history timeline whenever the window is attached, so the first display does
        // not wait for an operation.
        load();
    }

    /**
     * Any message, whatever its what value, just triggers load; operations send an empty message
     * to refetch the history after their own callback finishes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            load();
        }
    };

    /**
     * Posts jobId to the history endpoint; on success the StateView gets the states and a header
     * from initHeadeView, and on failure nothing changes. A cast or other exception is printed and
     * ignored.
     */
    final void load() {
        JSHttp jsHttp = createJSHttp();
        jsHttp.putToBody("jobId", job.getJobId());
        jsHttp.post("/job/queryHistoryRecord", Resp.JobStatetResp.class, new PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, ApiResponse apiResponse) {

                try {
                    Resp.JobStatetResp resp = (Resp.JobStatetResp) apiResponse;
                    if (resp.success) {
                        stateView.setDataSource(resp.jobState);
                        stateView.addHeader(initHeadeView());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the timeline header from a layout: the job description in tv_title and, when the job
     * has photos, a grid of them. photoList must be non-null because its size is read directly.
     */
    final View initHeadeView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view1 = inflater.inflate(R.layout.view_submit_request, null);
        final JGridView view = (JGridView) view1.findViewById(R.id.ll_imgs);
        TextView view2 = (TextView) view1.findViewById(R.id.tv_title);

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View perView, int position, long id) {
                Intent intent = new Intent(App.getInstance(), ImageDetailActivity.class);
                // The URL list is read from the adapter at tap time and passed with the tapped
                // index, so ImageDetailActivity opens on that picture with the others available.
                intent.putExtra("URLS", (ArrayList) ((ImageGridAdapter) view.getAdapter()).getList());
                intent.putExtra("INDEX", position);
                startActivity(intent);
            }
        });
        view2.setText(job.getDesc());

        // With no photos the grid keeps whatever visibility the layout gives it.
        if (job.photoList.size() > 0) {
            view.setVisibility(View.VISIBLE);
            ImageGridAdapter adapter = new ImageGridAdapter(this);
            view.setAdapter(adapter);

            adapter.add(job.photoList);
            view.setAdapter(adapter);
        }
        return view1;
    }

    /**
     * type picks the prompt: 1 join, 2 give up, 3 complete, anything else the generic if_submit
     * text. In the shown code only onClick calls it, with 1 or 2.
     */
    private void showConfirmDialog(final int type) {
        String msg = getString(R.string.if_submit);
        switch (type) {
            case 1:
                msg = getString(R.string.if_submit_tips1);
                break;
            case 2:
                msg = getString(R.string.if_submit_tips2);
                break;
            case 3:
                msg = getString(R.string.if_submit_tips3);
                break;
        }

        // The sheet has one item, so any tap on it counts as confirmation.
        String[] items = {getString(R.string.confirm)};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, items, null);
        dialog.title(msg).titleTextSize_SP(14.5f).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // JOIN calls joinInOrGiveUp(1) for the join endpoint and GIVE_UP calls
                // joinInOrGiveUp(0) for the give-up endpoint; the FORCE_PAY case does nothing.
                switch (type) {
                    case JOIN:
                        joinInOrGiveUp(1);
                        break;
                    case GIVE_UP:
                        joinInOrGiveUp(0);
                        break;
                    case COMPLETE:
                        finishJob();
                        break;
                    case FORCE_PAY:
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored; the tag is the string-resource id that labels
        // the button, set by showActionButton or initView.
        Object obj = v.getTag();
        if (obj == null || !(obj instanceof Integer)) return;
        Log.i("onClick", obj + "|2131165403");
        switch (Integer.valueOf(obj.toString())) {
            case R.string.joinin:
                showConfirmDialog(1);
                break;
            case R.string.abando:
                showConfirmDialog(2);
                break;
            case R.string.detail:// the "job_detail" action button (refreshAction)
            case R.string.job_detail:
                Intent intent = new Intent(this, QuickJobDetailActivity.class);
                intent.putExtra("jobId", job.getJobId());
                startActivity(intent);
                break;
            // refreshAction labels the consultation action's button with R.string.dialogue, so
            // that button opens a one-to-one chat with the employer.
            case R.string.dialogue:
                chat();
                break;
            case R.string.eva:
                // Launched for result 908; when it returns OK, onActivityResult marks the job as
                // phase 2, status 7 and reloads. The type and commentSrc values are passed as they
                // stand.
                Intent intent2 = new Intent(this, EvaActivity.class);
                intent2.putExtra("jobId", job.getJobId());
                intent2.putExtra("taskId", job.getTaskId());
                intent2.putExtra("targetUid", job.getSystemUid());
                intent2.putExtra("type", 11);
                intent2.putExtra("commentSrc", 1);
                startActivityForResult(intent2, 908);
                break;
            case R.string.dis_group:
                createGroupChat();
                break;
            case R.string.agree:
                // Both agree and refuse pass the job's taskId as the single invite id.
                agree(job.getTaskId());
                break;
            case R.string.refuse:
                refuse(job.getTaskId());
                break;
            case R.string.consultation:
                // Opens the FAQ web page with jobId and mode "1" added as extra parameters.
                Html5Activity.Params params = new Html5Activity.Params();
                params.url = Constant.URL_JOB_FAQ_PAGE;
                params.title = getString(R.string.zixun);
                params.extraParams.put("jobId", String.valueOf(job.getJobId()));
                params.extraParams.put("mode", "1");
                Intent it = new Intent(this, Html5Activity.class);
                it.putExtra("Params", params);
                startActivity(it);
                break;
            // Unlike the cancel path from the title-bar menu, this button asks for confirmation
            // before calling canclApply.
            case R.string.cancel_apply:
                String[] items = {getString(R.string.confirm)};
                final ActionSheetDialog dialog = new ActionSheetDialog(this, items, null);
                dialog.title(getString(R.string.if_cancel_apply)).titleTextSize_SP(14.5f).show();
                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        canclApply();
                    }
                });

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the screen as it is.
        if (resultCode != RESULT_OK) return;
        // 909 comes back from FillinActivity, started in onUpload, and only reloads history and
        // actions; 908 comes back from EvaActivity and also records phase 2, status 7 and passes
        // RESULT_OK up.
        if (requestCode == 909) {
            handler.sendEmptyMessage(0);
            refreshItem();
        } else if (requestCode == 908) {
            phase = 2;
            status = 7;
            handler.sendEmptyMessage(0);
            refreshItem();
            setResult(RESULT_OK);
        }
    }

    /**
     * type 1 joins and any other value gives up. Both send jobId and employerId, taken from
     * systemUid, and the loading indicator is hidden before parsing so it closes even if the cast
     * throws.
     */
    final void joinInOrGiveUp(final int type) {
        showLoading();
        JSHttp http = createJSHttp();
        http.putToBody("jobId", job.getJobId());
        http.putToBody("employerId", job.getSystemUid());
        // For example, type 0 selects "/job/apply/giveUpJob".
        final String url = type == 1 ? "/job/apply/joinJob" : "/job/apply/giveUpJob";
        http.post(url, Resp.SimpleResp.class, new PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, ApiResponse apiResponse) {
                hideLoading();
                try {
                    Resp.SimpleResp resp = (Resp.SimpleResp) apiResponse;
                    if (resp.success) {
                        toast("操作成功!");
                        // Giving up sets phase 2, status 0; joining sets phase 0, status 5.
                        if (type == 0)
                        {
                            phase = 2;
                            status = 0;
                        } else
                        {
                            phase = 0;
                            status = 5;
                        }
                        // Same sequence after every success: queue the history reload, refetch the
                        // actions and mark the result OK so the caller refreshes its list.
                        handler.sendEmptyMessage(0);
                        refreshItem();
                        setResult(Activity.RESULT_OK);
                    } else toast(resp.msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 完成任务
     */
    final void finishJob() {
        // Sends jobId and the taskId that refreshItem last stored on job; success records phase 2,
        // status 2.
        showLoading();
        JSHttp http = createJSHttp();
        http.putToBody("jobId", job.getJobId());
        http.putToBody("taskId", job.getTaskId());
        http.post("/job/task/finishJobTask", Resp.SimpleResp.class, new PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, ApiResponse apiResponse) {
                hideLoading();
                try {
                    Resp.SimpleResp resp = (Resp.SimpleResp) apiResponse;
                    if (resp.success) {
                        toast("操作成功!");
                        phase = 2;
                        status = 2;
                        handler.sendEmptyMessage(0);
                        refreshItem();
                        setResult(Activity.RESULT_OK);
                    } else toast(resp.msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 已应征，推出工作
     */
    final void exitJob() {
        // Success records phase 2, status 10, then closes the screen through onBackPressed, which
        // sets RESULT_OK again.
        showLoading();
        JSHttp http = createJSHttp();
        http.putToBody("jobId", job.getJobId());
        // taskId is sent only when positive; a taskId of 0 leaves it out of the body and sends
        // jobId alone.
        if (job.getTaskId() > 0)
            http.putToBody("taskId", job.getTaskId());
        http.post("/job/task/dropOutJob", Resp.SimpleResp.class, new PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, ApiResponse apiResponse) {
                hideLoading();
                try {
                    Resp.SimpleResp resp = (Resp.SimpleResp) apiResponse;
                    if (resp.success) {
                        toast("操作成功!");
                        phase = 2;
                        status = 10;
                        handler.sendEmptyMessage(0);
                        refreshItem();
                        setResult(Activity.RESULT_OK);
                        onBackPressed();
                    } else toast(resp.msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 取消应征,在被录取前
     */
    final void canclApply() {
        // Used before the user is hired; it sends jobId and employerId, and on success handles
        // state and closing exactly like exitJob.
        showLoading();
        JSHttp http = createJSHttp();
        http.putToBody("jobId", job.getJobId());
        http.putToBody("employerId", job.getSystemUid());
        http.post("/job/apply/cancelApply", Resp.SimpleResp.class, new PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, ApiResponse apiResponse) {
                hideLoading();
                try {
                    Resp.SimpleResp resp = (Resp.SimpleResp) apiResponse;
                    if (resp.success) {
                        toast("操作成功!");
                        phase = 2;
                        status = 10;
                        handler.sendEmptyMessage(0);
                        refreshItem();
                        setResult(Activity.RESULT_OK);
                        onBackPressed();
                    } else toast(resp.msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the job's group chat: the id is the jobId with accountType 2, while chat() sends the
     * employer's systemUid with accountType 1.
     */
    private void createGroupChat() {
        showLoading(getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("id", job.getJobId());
        http.putToBody("accountType", 2);
        http.post("/chat/chat", Resp.ChatResp.class, new PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, ApiResponse apiResponse) {
                hideLoading();
                // This callback checks success before casting and has no try/catch, unlike the
                // operation callbacks.
                if (apiResponse.success) {
                    Resp.ChatResp rp = (Resp.ChatResp) apiResponse;

                    Intent intent = new Intent(JobInDetailActivity.this, ChatActivity.class);
                    intent.putExtra("MessageListItem", rp.chatItem);
                    intent.putExtra("isGroupChat", true);
                    // Reads status from the job object received in the intent, not from the status
                    // field that operations update.
                    if (job.getStatus() == 5)
                        intent.putExtra("canSendMsg", false);
                    startActivity(intent);
                } else toast(apiResponse.msg);
            }
        });
    }

    /**
     * 刷新这个
     */
    final void refreshItem() {
        // Posts type 0 and jobId, takes the first job of the reply, updates phase and job's
        // taskId, and rebuilds the actions from its operateAction. A failed or empty reply leaves
        // everything unchanged, and exceptions are swallowed without logging.
        JSHttp http = createJSHttp();
        http.putToBody("type", 0);
        http.putToBody("jobId", job.getJobId());
        http.post("/job/queryMyJobList", Resp.JobListResp.class, new PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, ApiResponse apiResponse) {
                try {
                    Resp.JobListResp resp = (Resp.JobListResp) apiResponse;
                    if (resp.success && resp.jobs != null && resp.jobs.size() > 0) {
                        NetPartTimeJob tmp = resp.jobs.get(0);
                        // status is not taken from the reply, so it keeps the last value set
                        // locally.
                        phase = tmp.getPhase();//更新phase
                        job.setTaskId(tmp.getTaskId());
                        refreshAction(tmp.operateAction);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps each slot's space, so the row does not shift when only some
     * slots are refilled.
     */
    private void hideActionButtons() {
        ViewGroup vg = (ViewGroup) findViewById(R.id.action_layout);

        for (int i = 0; i < vg.getChildCount(); i++) {
            View actionButtonView = vg.getChildAt(i);
            if (actionButtonView.getId() == R.id.tv_state1) continue;
            actionButtonView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * If a view with viewId already exists it is returned untouched, with no text, tag or drawable
     * applied. Otherwise a new TextView with weight 1 is appended to action_layout, tagged and
     * labelled with strId so onClick can dispatch it, with resId drawn above the text.
     */
    private TextView showActionButton(int viewId, int strId, int resId) {
        View view = findViewById(viewId);

        if (view == null) {
            ViewGroup vg = (ViewGroup) findViewById(R.id.action_layout);
            view = new TextView(this);
            ((TextView) view).setTextSize(14);
            ((TextView) view).setGravity(Gravity.CENTER);
            view.setClickable(true);
            view.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            vg.addView(view, lp);
            TextView tv = (TextView) view;
            tv.setTag(strId);
            tv.setText(strId);
            tv.setTextColor(getResources().getColor(R.color.detail));
            int padding = (int) this.getResources().getDimension(R.dimen.state_drawable_pad);
            tv.setCompoundDrawablePadding(padding);
            Drawable drawable = getResources().getDrawable(resId);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

            tv.setVisibility(View.VISIBLE);
        }
        return (TextView) view;
    }

    /**
     * Refills an existing slot in place: the tag strId drives onClick, the text shows strId, and
     * resId is drawn above the text before the slot is made visible.
     */
    private void showActionButton(View view, int strId, int resId) {

        TextView tv = (TextView) view;
        tv.setTag(strId);
        tv.setText(strId);

        Drawable drawable = getResources().getDrawable(resId);
        int padding = (int) this.getResources().getDimension(R.dimen.state_drawable_pad);
        tv.setCompoundDrawablePadding(padding);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Example: "job_detail,chat,give_up,finish_job" puts detail in slot 1 and abandon in slot 2,
     * adds "对话" to extMenus, shows the finish view and makes the right button visible because
     * extMenus has one entry.
     */
    final void refreshAction(String action) {
        extMenus.clear();
        hideActionButtons();
        // On a null or empty action, all slots except tv_state1 stay hidden and the right button
        // is hidden, and the finish view keeps its current visibility because it is hidden only
        // further down.
        if (TextUtils.isEmpty(action)) {
            getTitleBar().getRightButton().setVisibility(View.GONE);
            return;
        }

        ViewGroup vg = (ViewGroup) findViewById(R.id.action_layout);
        finishJob.setVisibility(View.GONE);
        // Filling starts at child index 1, so child 0 is never reassigned here.
        int actionButtonIdx = 1;

        // Tokens are compared without trimming, so in "chat, give_up" the second token " give_up"
        // matches nothing, falls to the else branch and uses up a slot.
        for (String a : action.split(",")) {

            if (a.equalsIgnoreCase("chat")) {
                extMenus.add("对话");
                continue;
            } else if (a.equalsIgnoreCase("quit_job")) {
                extMenus.add("退出工作");
                continue;
            }
            // Once the slots run out the loop ends, so any later tokens are dropped, including
            // chat and quit_job menu entries.
            if (actionButtonIdx >= vg.getChildCount()) break;

            // Assumes every child of action_layout is a TextView.
            TextView tv = (TextView) vg.getChildAt(actionButtonIdx);
            if (a.equalsIgnoreCase("discussion_group")) {
                // 讨论组不占用按钮位置

            } else if (a.equalsIgnoreCase("job_detail")) {
                showActionButton(tv, R.string.detail, R.drawable.icon_detail);
                actionButtonIdx++;

            } else if (a.equalsIgnoreCase("consultation")) {
                showActionButton(tv, R.string.dialogue, R.drawable.icon_big_chat);
                actionButtonIdx++;

            } else if (a.equalsIgnoreCase("give_up")) {
                showActionButton(tv, R.string.abando, R.drawable.icon_abandon);
                actionButtonIdx++;

            } else if (a.equalsIgnoreCase("determine_participation")) {
                showActionButton(tv, R.string.joinin, R.drawable.icon_join);
                actionButtonIdx++;

            } else if (a.equalsIgnoreCase("finish_job")) {
                // finish_job and upload_data both just show the finish view and use no slot.
                finishJob.setVisibility(View.VISIBLE);
            } else if (a.equalsIgnoreCase("upload_data")) {
                finishJob.setVisibility(View.VISIBLE);
            } else if (a.equalsIgnoreCase("evaluate")) {
                showActionButton(tv, R.string.eva, R.drawable.icon_big_comment);
                actionButtonIdx++;

            } else if (a.equalsIgnoreCase("cancel_apply")) {
                showActionButton(tv, R.string.cancel_apply, R.drawable.icon_big_cancel_apply);
                actionButtonIdx++;
            } else if (a.equalsIgnoreCase("agree_invite")) {
                // an employer's invitation: the buttons onClick answers with agree / refuse
                showActionButton(tv, R.string.agree, R.drawable.icon_big_agree);
                actionButtonIdx++;
            } else if (a.equalsIgnoreCase("refuse_invite")) {
                showActionButton(tv, R.string.refuse, R.drawable.icon_big_refuse);
                actionButtonIdx++;
            } else {
                // 未知操作也占用一个按钮位置
                actionButtonIdx++;
            }
        }
        // The right button appears only when at least one menu label was collected.
        if (extMenus.size() == 0)
            getTitleBar().getRightButton().setVisibility(View.GONE);
        else
            getTitleBar().getRightButton().setVisibility(View.VISIBLE);
    }

    /**
     * Sends the id as a one-element inviteIdList; success refreshes the actions without touching
     * phase or status.
     */
    private void agree(final long inviteId) {
        showLoading(getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("inviteIdList", new long[]{inviteId});
        http.post("/job/invite/agreeInvites", Resp.SimpleResp.class, new PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, ApiResponse apiResponse) {
                try {
                    hideLoading();
                    Resp.SimpleResp resp = (Resp.SimpleResp) apiResponse;
                    if (resp.success) {
                        toast("同意成功！");
                        refreshItem();
                        setResult(Activity.RESULT_OK);
                    } else toast(resp.msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors agree with the reject endpoint and message.
     */
    private void refuse(final long inviteId) {
        showLoading(getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("inviteIdList", new long[]{inviteId});
        http.post("/job/invite/rejectInvited", Resp.SimpleResp.class, new PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, ApiResponse apiResponse) {
                try {
                    hideLoading();
                    Resp.SimpleResp resp = (Resp.SimpleResp) apiResponse;
                    if (resp.success) {
                        toast("拒绝成功！");
                        refreshItem();
                        setResult(Activity.RESULT_OK);
                    } else toast(resp.msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens a one-to-one chat with the employer; the chat item and its avatar from the reply are
     * passed to ChatActivity.
     */
    final void chat() {
        showLoading(getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("id", job.getSystemUid());
        http.putToBody("accountType", 1);
        http.post("/chat/chat", Resp.ChatResp.class, new PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, ApiResponse apiResponse) {
                hideLoading();
                if (apiResponse.success) {
                    Resp.ChatResp rp = (Resp.ChatResp) apiResponse;

                    Intent intent = new Intent(JobInDetailActivity.this, ChatActivity.class);
                    intent.putExtra("MessageListItem", rp.chatItem);
                    intent.putExtra("avatar", rp.chatItem.getAvatar());
                    startActivity(intent);
                } else {
                    toast(apiResponse.msg);
                }
            }
        });
    }

    /**
     * 点击完成
     */
    public void onFinish(View view) {
        // Only the left button, labelled as confirming completion, gets a listener here; it closes
        // the dialog and calls finishJob.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.show();
        dialog.setMessage("你确定资料都已上传完成？");
        dialog.setRight_btn("继续做任务");
        dialog.setLeft_btn("确认完成");

        dialog.setLeft_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishJob();
            }
        });
    }

    /**
     * 点击上传资料
     */
    public void onUpload(View view) {
        // Started for request 909, which onActivityResult answers by reloading the history and
        // actions.
        Intent intent = new Intent(this, FillinActivity.class);//填资料的界面
        intent.putExtra("job", job);
        intent.putExtra("title", getString(R.string.title_fiilin));
        startActivityForResult(intent, 909);
    }

    @Override
    public void onBackPressed() {
        // Every exit sets RESULT_OK, so the caller sees OK whether or not anything changed.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

}
