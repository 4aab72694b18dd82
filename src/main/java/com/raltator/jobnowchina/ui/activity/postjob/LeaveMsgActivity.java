/*
 * Edits a text message for the job whose id comes in the "jobId" extra. When the window attaches,
 * the screen fetches any saved message and shows the first one, and on the very first visit it
 * also opens an intro dialog. A counter follows the text length as "n/80". The right title button
 * saves the text to /favorites/saveMessageEdit and goes back on success.
 */
package com.raltator.jobnowchina.ui.activity.postjob;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.LeaveMsg;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.FirstLeaveMsgDialog;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.util.PreferenceUtil;

import java.util.List;

public class LeaveMsgActivity extends BaseActivity implements TextWatcher{

    EditText editText;
    /**
     * Character counter, refreshed from afterTextChanged.
     */
    private TextView lengthTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_msg);
        setTitle(R.string.job_msg);

        editText = (EditText) getView(R.id.ed_reson);
        editText.addTextChangedListener(this);
        lengthTxt = (TextView) getView(R.id.input_result_edittext_lenth);

        getTitleBar().getRightTextButton().setVisibility(View.VISIBLE);
        getTitleBar().getRightTextButton().setText(getString(R.string.complete));

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The saved message is requested here rather than in onCreate, so the fetch runs each time
        // the window attaches.
        getLeaveMsg();
        // The flag defaults to true, so the dialog shows once and the flag is cleared straight
        // after showing it.
        if (PreferenceUtil.getBoolean("first_leave_msg", true)) {
            showDialog();
            PreferenceUtil.putBoolean("first_leave_msg", false);
        }
    }

    private void showDialog() {
        new FirstLeaveMsgDialog(this).show();
    }

    @Override public void onRightButtonPressed() {
        // Posts only when checkTextField accepts the field, given the prompt text. A missing
        // "jobId" extra is sent as 0.
        if (checkTextField(editText, "请填写留言~")) {
            showLoading(getString(R.string.loading));
            JSHttp http = new JSHttp(this);
            http.putToBody("jobId", getIntent().getLongExtra("jobId", 0));
            http.putToBody("content", editText.getText().toString());
            http.post("/favorites/saveMessageEdit", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse respModel) {
                    hideLoading();
                    if (respModel.success) {
                        // On success the screen leaves through onBackPressed. On failure it shows
                        // the server message and keeps the typed text.
                        onBackPressed();
                    } else {
                        toast(respModel.msg);
                    }
                }
            });
        }
    }

    private void getLeaveMsg() {
        JSHttp http = new JSHttp();
        // The request key is "jobIds" but carries one id. Only the first returned message is
        // shown, and an empty or missing list leaves the field unchanged.
        http.putToBody("jobIds", getIntent().getLongExtra("jobId",0));
        http.post("/favorites/getMessageByJobId", Resp.LeaveMsgListResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse response) {
                try {
                    Resp.LeaveMsgListResp resp = (Resp.LeaveMsgListResp) response;
                    if (resp.success) {
                        List<LeaveMsg> list = resp.leaveMsgList;
                        if (!AppUtils.isCollectionEmpty(list))
                            editText.setText(list.get(0).content);
                    }
                } catch (Exception e) {
                    Logger.error("", e.getMessage());
                }
            }
        });
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Fires for typing and for the setText in getLeaveMsg, so the counter also matches loaded
     * text. For example, 12 characters shows "12/80".
     */
    @Override public void afterTextChanged(Editable s) {
        this.lengthTxt.setText(s.length()+"/80");
    }
}
