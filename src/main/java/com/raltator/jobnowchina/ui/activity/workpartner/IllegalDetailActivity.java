/*
 * Collects a free-text description for a job report and posts it with the job id and reason id
 * from the Intent. A TextWatcher updates a character counter after each edit. Any click routed to
 * this listener triggers submit, which rejects empty text. On success it finishes the top two
 * activities on the shared activity stack.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.ActivityStack;

public class IllegalDetailActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private TextView length;
    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_detail);
        setTitle("举报描述");
        length = ((TextView) getView(R.id.input_result_edittext_lenth));
        editText = ((EditText) getView(R.id.input_result_edittext));
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter shows the current length over 50, so 12 characters show "12/50".
        length.setText(s.length() + "/50");
    }

    @Override
    public void onClick(View v) {
        submit();
    }

    private void submit(){
        // Empty text only shows a hint and sends nothing.
        if (TextUtils.isEmpty(editText.getText().toString())){
            toast(R.string.input_illegal_content_hint);
        }else{
            showLoading(getString(R.string.loading));
            JSHttp jsHttp = new JSHttp();
            Intent intent = getIntent();
            jsHttp.putToBody("jobId", intent.getLongExtra("jobId", 1));
            // The reason id is read as an int because IllegalActivity puts IllegalItem.id, an int,
            // under "illegalId". Both ids default to 1 when missing.
            jsHttp.putToBody("reportTypeId", intent.getIntExtra("illegalId", 1));
            jsHttp.putToBody("content", editText.getText().toString());
            jsHttp.post("/job/jobReport", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                    try {
                        hideLoading();
                        Resp.SimpleResp r = (Resp.SimpleResp) response;
                        if (r.success) {
                            toast(R.string.illegal_report_success);
                            // Two calls close this screen and the one beneath it. When this screen
                            // was opened from IllegalActivity, that is the reason picker.
                            ActivityStack.getInstance().finishTopActivity();
                            ActivityStack.getInstance().finishTopActivity();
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
}
