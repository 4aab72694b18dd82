/*
 * Lets an employer email a job's report spreadsheet and lists earlier sends of it. onCreate reads
 * jobId and the job title from the intent and binds a list adapter of ReportRecord rows. Once the
 * activity is attached to the window, getSendExcelList loads the send history from the server.
 * onSend checks the email field and asks for confirmation in a dialog before sendExcel posts the
 * job and address; on success the screen closes. The title bar's right button opens a web page
 * describing the report.
 */
package com.raltator.jobnowchina.ui.activity.postjob;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.ReportRecord;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.Html5Activity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.util.AccountValidator;

public class SendExcelActivity extends BaseActivity {

    EditText mEmail;
    BaseListAdapter mAdapter;
    long jobId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_excel);
        // Defaults to 0 when the extra is missing; the same value is sent to both endpoints.
        jobId = getIntent().getLongExtra("jobId", 0);

        setTitle(R.string.excel);

        TextView titleView = (TextView) getView(R.id.title);
        mEmail = (EditText) getView(R.id.email);
        ListView listView = (ListView) getView(R.id.listView);
        titleView.setText(getIntent().getStringExtra("jobTitle"));
        // Assigned before the adapter is created, since the adapter's getView inflates rows
        // through this field.
        inflater = LayoutInflater.from(SendExcelActivity.this);

        // Each row shows the record's time and status strings; a reused convertView only has its
        // text bound again.
        mAdapter = new BaseListAdapter<ReportRecord>(SendExcelActivity.this) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.adapter_send_item, null);
                }
                ReportRecord app = getItem(position);
                TextView time = (TextView) convertView.findViewById(R.id.time);
                TextView status = (TextView) convertView.findViewById(R.id.status);
                time.setText(app.time);
                status.setText(app.status);
                return convertView;
            }
        };

        listView.setAdapter(mAdapter);
    }

    /**
     * The history request is sent here, once the window exists, and its callback fills mAdapter.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getSendExcelList();
    }

    @Override
    public void onRightButtonPressed() {
        Html5Activity.Params p = new Html5Activity.Params();
        p.url = Constant.URL_JOB_EXCEL_DESC;
        p.title = getString(R.string.excel);
        Intent intent = new Intent(SendExcelActivity.this, Html5Activity.class);
        intent.putExtra("Params", p);
        startActivity(intent);
    }

    public void onSend(View v) {
        // Three checks run in order: the field must pass checkTextField (given the hint text),
        // then it must look like an email address, then the user must confirm in the dialog.
        if (checkTextField(mEmail, mEmail.getHint().toString())) {
            if (!AccountValidator.isEmail(mEmail.getText().toString())) {
                toast("输入邮箱有误，请重新输入");
            } else {

                final CommonDialog dialog = new CommonDialog(SendExcelActivity.this);
                dialog.show();
                dialog.setLeft_btn(R.string.cancel);
                dialog.setRight_btn(R.string.send);
                dialog.setTip("确认发送报表？");
                // Only the right (send) button gets a listener; the request is sent before the
                // dialog is dismissed.
                dialog.setRight_Ocl(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendExcel();
                        dialog.dismiss();
                    }
                });

            }
        }
    }

    final void sendExcel() {

        showLoading(getString(R.string.sending));
        final JSHttp request = new JSHttp();
        request.putToBody("jobId", jobId);
        request.putToBody("emailAddress", mEmail.getText().toString());

        request.post("/common/sendReportEmail", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {

            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse r) {
                // Loading is hidden first in both outcomes; on failure the server's msg is shown
                // and the user stays on the screen to try again.
                hideLoading();

                if (r.success) {
                    toast("发送成功！");
                    onBackPressed();
                } else {
                    toast(r.msg);
                }
            }
        });
    }


    /**
     * Sends the job id under the key "id", while sendExcel uses "jobId".
     */
    private void getSendExcelList() {
        final JSHttp request = new JSHttp();
        request.putToBody("id", jobId);
        request.post("/common/sendEmailList", Resp.ReportRecordListResp.class, new JSHttp.PostResponseListener() {

            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse r) {
                if (r.success) {
                    Resp.ReportRecordListResp ereslist = (Resp.ReportRecordListResp) r;
                    // Records are appended to whatever the adapter already holds before reload
                    // refreshes the list; a failed response or null records leave the list
                    // unchanged.
                    if (ereslist.records != null) {
                        mAdapter.add(ereslist.records);
                        mAdapter.reload();
                    }
                }
            }
        });
    }

    LayoutInflater inflater;
}
