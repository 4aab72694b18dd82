/*
 * Lets the user pick one violation reason from a server list, then either reports a chat or
 * continues to a job report. The reasons are fetched when the window is attached, stored in items
 * and inflated as rows into mContent. Tapping a row moves a single red checkmark and records that
 * row's child index in checkedPos, which is later also used as an index into items. With the
 * isIllegalJob extra, the Next button opens IllegalDetailActivity with the job id and the chosen
 * reason id. Otherwise, the title bar's right button posts the chosen reason for the chat id to
 * /illegal/report.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

import java.util.List;

public class IllegalActivity extends BaseActivity implements View.OnClickListener{

    /**
     * One server reason: name is shown and id is sent. isChecked only sets a row's first checkbox
     * image, and taps never update it.
     */
    public static class IllegalItem {
        public String name;
        public int id;
        public boolean isChecked;
    }

    private LinearLayout mContent;
    List<IllegalItem> items;
    /**
     * -1 means nothing is chosen, which ifChecked checks before either action proceeds.
     */
    private int checkedPos = -1;
    private boolean isIllegalJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal);
        isIllegalJob = getIntent().getBooleanExtra("isIllegalJob", false);
        setTitle(R.string.illegal);
        mContent = (LinearLayout) getView(R.id.content);
        // Only one action is shown: Next for a job report, or the title-bar button for a chat
        // report.
        if (isIllegalJob){
            getButton(R.id.next).setVisibility(View.VISIBLE);
            getTitleBar().getRightTextButton().setVisibility(View.GONE);
        }else {
            getButton(R.id.next).setVisibility(View.GONE);
            getTitleBar().getRightTextButton().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        load();
    }

    private void load() {
        JSHttp jsHttp = new JSHttp();
        jsHttp.post("/illegal/types", Resp.IllegalListResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                try {
                    Resp.IllegalListResp r = (Resp.IllegalListResp) response;
                    if (r.success) {
                        items = r.items;
                        buildViews(r.items);
                    } else {
                        toast(r.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rows are appended in list order. Each row is tagged with its item and sends clicks to
     * onClick, and the last row's divider is hidden so the list has no trailing line.
     */
    final void buildViews(List<IllegalItem> items) {
        if (items == null)
            return;
        for (int i = 0; i < items.size(); i++) {
            IllegalItem item = items.get(i);
            View view = getLayoutInflater()
                    .inflate(R.layout.view_illegallist_item, null);
            TextView tev_name = (TextView) view.findViewById(R.id.name);
            ImageView getcode = (ImageView) view.findViewById(R.id.img);
            tev_name.setText(item.name);
            if (item.isChecked) {
                getcode.setImageResource(R.drawable.checkbox_red_on);
            } else {
                getcode.setImageResource(R.drawable.checkbox_red_off);
            }
            view.setTag(item);
            view.setOnClickListener(IllegalActivity.this);
            if (i == items.size() - 1) {
                view.findViewById(R.id.divider).setVisibility(
                        View.GONE);
            }
            mContent.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // The Next button and every reason row share this listener, and anything other than Next
        // is treated as a row.
        if (v.getId() == R.id.next){
            if (ifChecked()){
                Intent intent = new Intent(IllegalActivity.this, IllegalDetailActivity.class);
                // The job id falls back to 1 when the Intent has no "jobId" extra.
                intent.putExtra("jobId", getIntent().getLongExtra("jobId", 1));
                intent.putExtra("illegalId", items.get(checkedPos).id);
                startActivity(intent);
            }
        }else {
            // Tapping the row that is already chosen does nothing, so a choice can be changed but
            // not cleared. Moving from row 0 to row 2 turns row 0's image off and row 2's on.
            int index = mContent.indexOfChild(v);
            if (index != checkedPos) {
                if(checkedPos >= 0){
                    View box = mContent.getChildAt(checkedPos);
                    ((ImageView) box.findViewById(R.id.img)).setImageResource(R.drawable.checkbox_red_off);
                }
                ImageView check = ((ImageView) v.findViewById(R.id.img));
                check.setImageResource(R.drawable.checkbox_red_on);
                checkedPos = index;
            }
        }
    }

    @Override
    public void onRightButtonPressed() {
        // The button does nothing but show a toast until a row is chosen.
        if (ifChecked()){
            submit();
        }
    }

    /**
     * 判断是否有选择
     * @return 是否选择
     */
    private boolean ifChecked(){
        if(checkedPos >= 0){
            return true;
        }else {
            toast(R.string.select_illegal_reason);
            return false;
        }
    }

    /**
     * 提交选择结果
     */
    private void submit(){
        IllegalItem item = items.get(checkedPos);
        showLoading(getString(R.string.loading));
        JSHttp jsHttp = new JSHttp();
        // objectType "1" together with the chatId extra (default 0) identifies what is reported.
        jsHttp.putToBody("typeId", item.id);
        jsHttp.putToBody("objectType", "1");
        jsHttp.putToBody("objectId", getIntent().getLongExtra("chatId", 0));
        jsHttp.post("/illegal/report", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                try {
                    hideLoading();
                    Resp.SimpleResp r = (Resp.SimpleResp) response;
                    if (r.success) {
                        toast(R.string.illegal_report_success);
                        // On success the screen closes through onBackPressed. On failure the
                        // server message is shown and the choice is kept for a retry.
                        onBackPressed();
                    } else {
                        toast(r.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
