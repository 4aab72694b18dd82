/*
 * Shows a job group's announcement followed by its numbered notice steps, and opens
 * FillNoticeActivity to edit either one. onCreate reads jobId, groupId and the announcement from
 * the intent and builds a header row. Each time the window attaches, load posts jobId, and
 * fillData rebuilds the list as the header plus at most 20 step rows. Any RESULT_OK returned from
 * FillNoticeActivity triggers a fresh load. An "announcement" broadcast updates the header text
 * and the cached field.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ImageGridAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.GroupNotice;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.UploadImageDetailActivity;
import com.raltator.jobnowchina.ui.widget.JGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditGroupNoticeActivity extends BaseActivity {

    /**
     * Most step rows shown; when this many are shown, the add-step row is hidden.
     */
    private static final int MAX_STEP = 20;

    View titleNotice;
    private LinearLayout ll_edit;
    List<GroupNotice> notices;
    /**
     * Both ids fall back to 0 when the intent lacks the extra.
     */
    long jobId = 0;
    long groupId= 0;
    String announcement;
    BroadcastReceiver announcementReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_notice);

        jobId = getIntent().getLongExtra("jobId", 0);
        groupId = getIntent().getLongExtra("groupId", 0);
        setTitle(getString(R.string.group_need_known));

        announcement = getIntent().getStringExtra("announcement");

        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        load();
    }

    private void initView(){
        ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
        findViewById(R.id.ll_add_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditGroupNoticeActivity.this, FillNoticeActivity.class);
                intent.putExtra("jobId", jobId);
                // Opens with request code 1 and no notice extra; any RESULT_OK reply reloads the
                // steps.
                startActivityForResult(intent, 1);
            }
        });

        addHeader();
        // Broadcasts with action "announcement" update both the header text and the cached field.
        // The next tap on the header then passes the latest text to FillNoticeActivity.
        IntentFilter filter = new IntentFilter("announcement");
        announcementReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                announcement = intent.getStringExtra("announcement");
                ((TextView)titleNotice.findViewById(R.id.tv_contant)).setText(announcement);
            }
        };
        registerReceiver(announcementReceiver, filter);
    }

    private void addHeader(){
        // The header is kept in titleNotice so fillData can put the same view back after clearing
        // the container.
        titleNotice = getLayoutInflater().inflate(R.layout.view_edit_notcie, null);
        ((TextView)titleNotice.findViewById(R.id.tv_contant)).setText(announcement);
        titleNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditGroupNoticeActivity.this, FillNoticeActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("jobId", jobId);
                intent.putExtra("announcement", announcement);
                // FillNoticeActivity edits the announcement when titled "公告"; it reads the
                // current text from a GroupNotice under "notice".
                intent.putExtra("title", "公告");
                GroupNotice current = new GroupNotice();
                current.setNotice(announcement);
                intent.putExtra("notice", current);
                // Request code 0; a RESULT_OK reply reloads the steps like any other code.
                startActivityForResult(intent, 0);
            }
        });
        ll_edit.addView(titleNotice);
    }

    final void fillData(){
        // Clearing and re-adding the header keeps it first and stops step rows from piling up when
        // load runs again.
        ll_edit.removeAllViews();
        ll_edit.addView(titleNotice);

        // A null or empty list leaves only the header, and the add-step row keeps its current
        // visibility.
        if(notices == null || notices.size() == 0)
            return;

        // For example, 25 notices show 20 rows and hide add-step, while 5 notices show 5 rows and
        // keep it visible.
        int size = Math.min(notices.size(), MAX_STEP);
        for(int i = 0; i < size; i++){
            final GroupNotice temp = notices.get(i);
            View view = this.getLayoutInflater().inflate(R.layout.view_edit_notcie, null);
            ((TextView)view.findViewById(R.id.tv_title)).setText("步骤 " + String.valueOf(i + 1));
            ((TextView)view.findViewById(R.id.tv_contant)).setText(temp.getNotice());
            final JGridView gv_img = (JGridView)view.findViewById(R.id.ll_imgs);
            gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(App.getInstance(), UploadImageDetailActivity.class);
                    // The viewer gets the adapter's URL list and the tapped index, and deletion is
                    // turned off.
                    intent.putExtra("URLS", (ArrayList)((ImageGridAdapter)gv_img.getAdapter()).getList());
                    intent.putExtra("INDEX", position);
                    intent.putExtra("canDelete", false);
                    startActivity(intent);
                }
            });
            String imgs = temp.getImgs();
            if(!TextUtils.isEmpty(imgs)){
                // For example, "a.jpg,b.jpg" gives two thumbnails; a step with no images leaves
                // the grid at its layout visibility.
                List<String> myList = Arrays.asList(imgs.split("\\,"));
                gv_img.setVisibility(View.VISIBLE);
                ImageGridAdapter<String> sAdapter = new ImageGridAdapter<>(EditGroupNoticeActivity.this);
                gv_img.setAdapter(sAdapter);
                sAdapter.add(myList);
                sAdapter.reload();
            }
            // The tag carries the notice so the click handler reads it back from the clicked view.
            view.setTag(temp);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditGroupNoticeActivity.this, FillNoticeActivity.class);
                    GroupNotice notice = (GroupNotice)((View)v).getTag();
                    intent.putExtra("notice", notice);
                    // The jobId sent here comes from the notice itself, not from the activity's
                    // jobId field.
                    intent.putExtra("jobId", notice.getJobId());
                    intent.putExtra("groupId", groupId);
                    startActivityForResult(intent, 1);
                }
            });
            ll_edit.addView(view);

            // This test uses only size, so every pass through the loop sets the same visibility.
            if(size == MAX_STEP)
                findViewById(R.id.ll_add_step).setVisibility(View.GONE);
            else
                findViewById(R.id.ll_add_step).setVisibility(View.VISIBLE);
        }
    }

    private void load(){
        JSHttp http = new JSHttp();
        http.putToBody("jobId", jobId);
        http.post("/chat/getNoticeSteps", Resp.GroupNoticeResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                try {
                    Resp.GroupNoticeResp re = (Resp.GroupNoticeResp) response;
                    if (re.success) {
                        // The response list replaces the field, and fillData rebuilds every row
                        // from it.
                        notices = re.notices;
                        fillData();

                    }else {
                        toast(response.msg);
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every RESULT_OK reloads the steps, whatever the request code.
        if (resultCode == RESULT_OK){
            load();

            if(data!=null){
                GroupNotice notice;
                switch (requestCode){
                    // Case 11 writes the returned notice's text into the header without waiting
                    // for the reload.
                    case 11:
                        notice = (GroupNotice)data.getSerializableExtra("notice");
                        ((TextView)titleNotice.findViewById(R.id.tv_contant)).setText(notice.getNotice());
                        break;
                }
            }
        }
    }
}
