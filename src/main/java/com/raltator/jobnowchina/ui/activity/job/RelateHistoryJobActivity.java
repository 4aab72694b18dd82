/*
 * An Android screen where the user picks one earlier network part-time job or one existing job
 * group as the base for a deduplicated repost. Opening the window calls loadData(1), and each
 * later page request from the list goes through onStartLoad; server pages fill a mixed adapter,
 * update groupNumber and add a search header once. Tapping a row checks it and stores its adapter
 * index, and the next button then routes by item type: a job opens a naming screen for a new group
 * (request 5), and a group opens the post screen directly. Long-pressing a group offers delete,
 * rename (request 6, applied in onActivityResult) or a view of its relations. selectedIndex and
 * curLongClickedPos hold adapter positions with header rows already subtracted, and every load
 * clears them.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.SelectJobAdapter;
import com.raltator.jobnowchina.util.AppConstants;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.JobGroup;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.InputForResultActivity;
import com.raltator.jobnowchina.ui.activity.common.ValueCallback;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.HistoryPopwindow;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;

/**
 * As a ValueCallback it receives a keyword through onDone, and that keyword filters every later
 * load.
 */
public class RelateHistoryJobActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ValueCallback<String>, BaseListView.LoadingListener {

    /**
     * Holds JobGroup and NetPartTimeJob items side by side, so it is typed Object and each use
     * checks the type with instanceof.
     */
    SelectJobAdapter<Object> adapter;
    BaseListView recyclerView;
    HistoryPopwindow pop;
    View tag;//anchor of the history popup
    EditText searchEdit;

    /**
     * Adapter position of the checked row, or -1 when none is checked; onClick refuses to continue
     * while it is negative.
     */
    private int selectedIndex = -1;
    Button nextBtn;

    /**
     * Adapter position of the last long-pressed row, read back in onActivityResult for request 6
     * to find the group being renamed.
     */
    private int curLongClickedPos = -1;
    /**
     * Group count reported by the last successful load, checked against LIMIT_LOW before a new
     * group may be created from a job.
     */
    int groupNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realte_history);
        setTitle("选择去重");
        TextView textView = getTextView(R.id.tip);
        textView.setText("请从以下工作中选择一份您需要去重的工作");
        recyclerView = (BaseListView) getView(R.id.xrecycler);
        recyclerView.setLoadingListener(this);
        recyclerView.setPullLoadEnable(true);
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemLongClickListener(this);

        // The adapter is not attached to the list here; loadData attaches it on the first
        // successful response.
        adapter = new SelectJobAdapter<Object>(this);
        adapter.isEditing = true;
        // Stays hidden in this method and is made visible only after a load succeeds.
        nextBtn = (Button) getView(R.id.next);
        //keep the soft input hidden and pan the window when it shows
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Builds the search header and adds it to the list; loadData calls it only on the first
     * successful response, and only if that response has rows. Touching the search field opens a
     * history popup unless one is already showing, and returning false lets the EditText still
     * handle the touch itself.
     */
    final void initHeaderView() {
        View header_view = LayoutInflater.from(this).inflate(R.layout.header_relate_search, null, false);
        recyclerView.addHeaderView(header_view);
        // The popup anchor comes from the activity layout, not from the header that was just
        // inflated.
        tag = findViewById(R.id.tip);
        searchEdit = (EditText) header_view.findViewById(R.id.search);
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {//历史记录弹出窗口
                if (pop == null || !pop.isShowing()) {
                    pop = new HistoryPopwindow(RelateHistoryJobActivity.this, RelateHistoryJobActivity.class.getSimpleName());
                    pop.showAsDropDown(tag);
                    pop.setSearchViewVisible(true);
                }
                return false;
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //auto refresh when view created
        loadData(1);
    }

    /**
     * Requests one page of groups and jobs filtered by keyWord, which is null until onDone sets
     * it; page 1 replaces the list and any other page appends to it. Errors raised while building
     * or sending the request are only printed.
     */
    final void loadData(final int pageStart) {
        try {
            // Runs on every load, including appended pages, so a stale position can never point at
            // a different row after the list changes.
            resetIndex();
            showLoading();
            JSHttp jsHttp = createJSHttp();
            jsHttp.putToBody("keyword", keyWord);
            jsHttp.putToBody("pageStart", pageStart);
            jsHttp.post("/job/queryDistinctJobGroupList", Resp.JobGroupListResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse resp) {
                    hideLoading();
                    if (resp.success) {
                        nextBtn.setVisibility(View.VISIBLE);
                        Resp.JobGroupListResp joblistresp = (Resp.JobGroupListResp) resp;
                        groupNumber = joblistresp.groupNumber;
                        // Page 1 is a fresh query (first load, new keyword or after a rename), so
                        // the old rows are dropped before the new ones are added.
                        if (pageStart == 1) adapter.removeAll();
                        // A null adapter means this is the first successful response; after that,
                        // an empty page switches the list to its no-data view.
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setAdapter(adapter);
                            if (joblistresp.objectList.size() > 0) initHeaderView();//header view is added only once
                        } else {
                            recyclerView.setNodataView(joblistresp.objectList.size() == 0);
                        }
                        adapter.add(joblistresp.objectList);
                        adapter.reload();
                        // Tells the list whether more pages exist, so later page requests go
                        // through onStartLoad.
                        recyclerView.onLoadEnd(joblistresp.isLastPage);
                    } else {
                        toast(resp.msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartLoad() {
        // The list supplies the page number, so paging state lives in BaseListView and not in this
        // class.
        loadData(recyclerView.getPage());
    }

    /**
     * Checks run in this order: nothing selected, then a group already at LIMIT_HIGH, then a job
     * while groupNumber is at LIMIT_LOW. Only after these does it route by type. Both comparisons
     * use >=, so a count exactly at the limit is already blocked.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                if (selectedIndex < 0) {
                    toast("请选择一份您要去重的工作！");
                    break;
                }
                Object item = adapter.getItem(selectedIndex);
                if (item instanceof JobGroup) {
                    JobGroup jobGroup = (JobGroup) item;
                    if (jobGroup.countGroup >= AppConstants.LIMIT_HIGH) {
                        showOverNumberDialog(jobGroup);
                        break;
                    }
                }
                if (item instanceof NetPartTimeJob && groupNumber >= AppConstants.LIMIT_LOW) {
                    toast("去重组已达上限，请长按删除后再创建");
                    break;
                }
                if (item instanceof NetPartTimeJob) {
                    NetPartTimeJob job = (NetPartTimeJob) item;
                    Intent intent = new Intent(App.getInstance(), InputForResultActivity.class);
                    intent.putExtra("title", "去重工作组");
                    intent.putExtra("limitNum", 30);
                    intent.putExtra("hastxt", job.getTitle());
                    intent.putExtra("edhint", "请输入去重组的标题");
                    intent.putExtra("inputTip", "*创建去重工作需先创建工作组");
                    // The naming screen gets the job itself and is told what to do after the name
                    // is entered.
                    intent.putExtra("nextAction", "toPost");//pass Job object to receiver, then action
                    intent.putExtra("job", job);
                    // Request 5: a RESULT_OK from the naming screen closes this screen in
                    // onActivityResult.
                    startActivityForResult(intent, 5);
                } else {//JobGroup
                    JobGroup jobgroup = (JobGroup) item;
                    Tag tag = new Tag();
                    tag.id = 10001;
                    tag.name = getString(R.string.job_net);
                    // A chosen group goes straight to the post screen with the same parent tag
                    // that showOverNumberDialog builds.
                    Intent intent = new Intent(this, PostNetPartTimeJobActivity.class);
                    intent.putExtra("parentTag", tag);
                    intent.putExtra("jobGroup", jobgroup);
                    intent.putExtra("network_job_type", 2);
                    startActivity(intent);
                    // This screen is closed once the post screen starts, so going back does not
                    // return to the list.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open history popup and leaves the screen only when no popup is
        // showing.
        if (pop != null && pop.isShowing()) pop.dismiss();
        else super.onBackPressed();
    }

    private String keyWord;

    @Override
    public void onDone(final String text) {
        keyWord = text;
        searchEdit.setText(keyWord);
        searchEdit.setSelection(keyWord.length());
        loadData(1);
    }

    @Override
    public void onFail(String message) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //skip header rows
        position -= recyclerView.getHeaderViewsCount();
        if (selectedIndex != position) {
            toggleChecked(position, true);
            if (selectedIndex >= 0) toggleChecked(selectedIndex, false);
            selectedIndex = position;
            adapter.reload();
        }
    }

    /**
     * Sets the check flag on either item type; items of any other type are ignored.
     */
    private void toggleChecked(int position, boolean isChecked) {
        Object item = adapter.getItem(position);
        if (item instanceof NetPartTimeJob) {
            ((NetPartTimeJob) item).isChecked = isChecked;
        } else if (item instanceof JobGroup) {
            ((JobGroup) item).isChecked = isChecked;
        }
    }


    @Override
    protected void onDestroy() {
        // searchEdit is null when the header was never added, for example when the first load
        // returned no rows.
        if (searchEdit != null) {
            searchEdit.setOnTouchListener(null);
            searchEdit.setOnEditorActionListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5://自动跳转 关闭本页
                    finish();
                    break;
                // The new name comes back in "ed_txt" and is written to the group before the
                // server call, so modifyGroupName sends the new name.
                case 6://rename dialog
                    //调用修改工作组名称接口
                    JobGroup tempGroup = (JobGroup) adapter.getItem(curLongClickedPos);
                    String value = data.getStringExtra("ed_txt");
                    tempGroup.groupName = value;
                    modifyGroupName(tempGroup);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        curLongClickedPos = position - recyclerView.getHeaderViewsCount();
        Object item = adapter.getItem(curLongClickedPos);
        if (item instanceof JobGroup) {
            final JobGroup group = (JobGroup) item;
            String[] operItems = new String[]{getString(R.string.delete), "重命名", "查看去重关系"};
            final ActionSheetDialog dialog = new ActionSheetDialog(this, operItems, null);
            dialog.titleTextSize_SP(14.5f).isTitleShow(false).show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    switch (position) {
                        case 0:
                            showDeleteDialog(group);
                            break;
                        case 1:
                            Intent intent = new Intent(App.getInstance(), InputForResultActivity.class);
                            intent.putExtra("title", "去重工作组");
                            intent.putExtra("limitNum", 30);
                            intent.putExtra("hastxt", group.groupName);
                            intent.putExtra("pattern", 6);
                            intent.putExtra("edhint", "请输入去重组的标题");
                            intent.putExtra("inputTip", "*创建去重工作需先创建工作组");
                            // Request 6: a RESULT_OK is handled in onActivityResult through
                            // curLongClickedPos.
                            startActivityForResult(intent, 6);
                            break;
                        case 2:
                            Intent intent2 = new Intent(RelateHistoryJobActivity.this, WipeRepeatListActivity.class);
                            intent2.putExtra("jobGroup", group);
                            startActivity(intent2);
                            break;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Asks for confirmation; only the red right-hand button dismisses the dialog and deletes the
     * group.
     */
    final void showDeleteDialog(final JobGroup group) {
        final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
        dialog.show();
        dialog.setTip("删除后组内工作不能被去重重发，是否确认删除？");
        dialog.setLeft_btn(R.string.cancel);
        dialog.setRight_color(R.color.common_red);
        dialog.setRight_btn(R.string.delete);
        dialog.setRight_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteGroup(group);
            }
        });
    }

    /**
     * Offered when a group is full. The right button opens the post screen with a new job that
     * carries only the group's corrJobId, and this screen stays open, unlike the group route in
     * onClick.
     */
    private void showOverNumberDialog(final JobGroup group) {
        final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
        dialog.show();
        dialog.setTip("该去重组工作已达" + AppConstants.LIMIT_HIGH + "个，是否重发工作再进行去重操作？");
        dialog.setLeft_btn(R.string.cancel);
        dialog.setRight_color(R.color.common_red);
        dialog.setRight_btn(R.string.alert_left_str);
        dialog.setRight_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(RelateHistoryJobActivity.this, PostNetPartTimeJobActivity.class);
                Tag tag = new Tag();
                tag.id = 10001;
                tag.name = getString(R.string.job_net);
                intent.putExtra("parentTag", tag);
                NetPartTimeJob job = new NetPartTimeJob();
                job.setJobId(group.corrJobId);
                intent.putExtra("job", job);
                startActivity(intent);
            }
        });
    }

    /**
     * Deletes the group on the server, identified by its name and number, and on success removes
     * that object from the adapter without reloading.
     */
    final void deleteGroup(final JobGroup group) {
        try {
            showLoading();
            JSHttp jsHttp = createJSHttp();
            jsHttp.putToBody("groupName", group.groupName);
            jsHttp.putToBody("groupNo", group.groupNo);
            jsHttp.post("/job/deleteJobGroup", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse response) {
                    hideLoading();
                    if (response.success) {
                        // The row is removed locally without reloading, so groupNumber is lowered
                        // here by one.
                        groupNumber--;
                        adapter.remove(group);
                        adapter.reload();
                    } else {
                        toast(response.msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the new name with the group number; on success a page 1 reload refreshes the list from
     * the server.
     */
    private void modifyGroupName(final JobGroup group) {
        try {
            showLoading();
            JSHttp jsHttp = createJSHttp();
            jsHttp.putToBody("groupName", group.groupName);
            jsHttp.putToBody("groupNo", group.groupNo);
            jsHttp.post("/job/modifyJobGroupName", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse response) {
                    hideLoading();
                    if (response.success) {
                        loadData(1);
                        toast("修改成功");
                    } else {
                        toast(response.msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both positions are adapter indexes that become stale whenever the list is reloaded.
     */
    private void resetIndex() {
        selectedIndex = -1;
        curLongClickedPos = -1;
    }
}
