/*
 * Screen for creating, editing or deleting one resume certificate, made of a name and a
 * year-month. onCreate builds two clickable rows and, when the launching intent carries a Cert
 * under "mode", fills them and sets the title bar's right button to delete; otherwise it works on
 * a new empty Cert. The name row goes through InputForResultActivity and returns in
 * onActivityResult, and the time row goes through a TimeWheelDialog callback; both write into the
 * row text views and into mCert. onRightButtonPressed reads the right button's current text to
 * choose add, modify or delete. Each of these posts to a server path and, on success, sets result
 * 101, 103 or 102, finishes and broadcasts "ACTION_ADD_EDU_CERT" with flag 0, 1 or 2.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Cert;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.InputForResultActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.InputItemView;
import com.raltator.jobnowchina.ui.widget.TimeWheelDialog;
import com.raltator.jobnowchina.util.AppUtils;

import java.util.Calendar;

/**
 * 添加一个证书界面
 *
 */
public class AddCertificateActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Container that addItemView appends the input rows to.
     */
    private LinearLayout mContent;

    /**
     * False when an existing Cert was passed in; in that case any edit switches the right button
     * from delete to modify.
     */
    boolean isAdd = true;
    /**
     * Cert being edited; in add mode a fresh Cert whose timeStr and time are filled only by the
     * time dialog callback.
     */
    Cert mCert;
    /**
     * Text view of the time row, captured by addItemView.
     */
    TextView mTime;

    /**
     * Set only when the name editor returns RESULT_OK; onLeftButtonPressed reads it to decide
     * whether to ask before leaving.
     */
    boolean mEditted = false;

    private TextView mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_info_common);
        setTitle(R.string.certificate);
        this.mContent = ((LinearLayout) findViewById(R.id.content));

        // These calls must come before the intent is read, because addItemView is what assigns
        // mName and mTime, which the branch below writes into.
        addItemView(R.string.certificate_name,
                R.string.certificate_name_hint, true);
        addItemView(R.string.certificate_time,
                R.string.certificate_time_hint, false);

        mCert = (Cert) getIntent().getSerializableExtra("mode");

        if (mCert != null) {
            isAdd = false;
            // The right button text is the state onRightButtonPressed switches on, so edit mode
            // starts in delete and moves to modify after a change.
            getTitleBar().setRightButtonText(R.string.delete);

            mName.setText(this.mCert.name);

            mTime.setText(this.mCert.timeStr);
        } else {
            isAdd = true;
            mCert = new Cert();
        }

    }

    /**
     * add an input item
     */
    private void addItemView(int name, int hint, boolean isFirst) {
        InputItemView view = new InputItemView(this);
        view.setNameHint(hint);
        view.setTitle(name);
        view.setNameColorAndGraviry(Gravity.LEFT);
        view.setLineShowOrDidden(isFirst);
        view.setOnClickListener(this);
        // The row id is its title string resource id, which lets onClick tell the rows apart with
        // R.string cases; any title other than certificate_name is taken as the time row.
        view.setId(name);
        if (name == R.string.certificate_name) {
            this.mName = view.getNameTextView();
        } else {
            this.mTime = view.getNameTextView();
        }

        this.mContent.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.string.certificate_name: {
                Intent intent_edit = new Intent(AddCertificateActivity.this,
                        InputForResultActivity.class);
                intent_edit.putExtra("title", getString(R.string.certificate_name));
                // Extras read by InputForResultActivity, with the current name passed as "hastxt"
                // so the editor starts from it.
                intent_edit.putExtra("wordsType", 0);
                intent_edit.putExtra("limitNum", 20);
                intent_edit.putExtra("hastxt", mName.getText().toString());
                // Request code 1 is the only one onActivityResult handles.
                startActivityForResult(intent_edit, 1);
            }
            break;
            case R.string.certificate_time: {
                TimeWheelDialog dia = showTimeDialog();
                String showTime = ((InputItemView) v).getmName();
                // With no time chosen yet, the picker is preset to the current year and month;
                // Calendar.MONTH counts from zero, hence the +1, and the month is not zero-padded,
                // so the fourth month of year Y gives "Y-4".
                if (TextUtils.isEmpty(showTime)) {
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH) + 1;
                    showTime = year + "-" + (month);
                }

                if (!TextUtils.isEmpty(showTime)) {
                    // Spaces are stripped from the row text before it is passed to selectDate.
                    showTime = showTime.replace(" ", "");

                    dia.selectDate(showTime);
                }
            }

            break;
            default:
                break;
        }

    }

    /**
     * 展示时间选择器
     */
    private TimeWheelDialog showTimeDialog() {
        TimeWheelDialog d = new TimeWheelDialog(this, R.style.DialogAnimation,
                2, "1990-01-01");
        d.setTimeSelectedEndCallBack(new TimeWheelDialog.TimeSelectedEndCallBack() {

            @Override
            public void timeSelectedEnd(String time, int type) {
                if (!isAdd) {
                    // In edit mode a picked time turns the right button into modify, so the next
                    // press sends an update instead of a delete.
                    getTitleBar().setRightButtonText(R.string.modify);
                }

                mTime.setText(time);

                mCert.timeStr = time;
                // The picked text is parsed with pattern "yyyy-MM", and its getTime() value is
                // what is posted as "getTime".
                mCert.time = AppUtils.parseDate(time, "yyyy-MM").getTime();
            }
        });

        d.show();
        d.setTitle(R.string.certificate_time);
        // The dialog is returned so onClick can preselect a date on it.
        return d;
    }

    @Override
    public void onRightButtonPressed() {
        super.onRightButtonPressed();
        // Dispatch is by visible text: delete right after an edit-mode open, modify after an edit
        // there, and add in add mode, where the text is never set to either.
        String text = getTitleBar().getRightTextButton().getText().toString();
        if (text.equals(getString(R.string.delete))) { // delete

            // Deletion happens only from the confirm dialog's right button; the left one just
            // dismisses.
            final CommonDialog dl = new CommonDialog(
                    AddCertificateActivity.this, R.style.CommonDialogStyle);
            dl.show();
            dl.setMessage(R.string.if_sure_delete);
            dl.setLeft_Ocl(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dl.dismiss();
                }
            });
            dl.setRight_Ocl(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delete();
                    dl.dismiss();
                }
            });
        } else if (text.equals(getString(R.string.modify))) { // modify
            modify();
        } else { // add
            add();
        }
    }

    /**
     * 添加一个证书
     */
    private void add() {
        // Both rows must pass checkTextView, given each row's hint text, before a request is sent.
        if (checkTextView(mName, mName.getHint().toString())
                && checkTextView(mTime, mTime.getHint().toString())) {
            showLoading(getString(R.string.loading));
            this.mCert.name = mName.getText().toString();

            JSHttp http = new JSHttp();
            http.putToBody("name", mCert.name);
            // The time comes from mCert, which only the time dialog callback sets.
            http.putToBody("getTime", mCert.time);
            http.post("/personalResume/createCert", Resp.CertResp.class,
                    new JSHttp.PostResponseListener() {

                        @Override
                        public void onPostResponse(JSHttp http,
                                                   JSHttp.ApiResponse response) {
                            try {
                                hideLoading();
                                // The cast relies on the response class passed to post; any
                                // exception here is swallowed, so a failure leaves the screen
                                // open.
                                Resp.CertResp resp = (Resp.CertResp) response;
                                if (resp.success) {
                                    Intent intent = new Intent();
                                    intent.putExtra("mode", resp.cert);
                                    // Result 101 hands the caller the Cert from the server
                                    // response under "mode".
                                    setResult(101, intent);
                                    finish();

                                    // post broadcast
                                    Intent broadcastIntent = new Intent(
                                            "ACTION_ADD_EDU_CERT");
                                    broadcastIntent.putExtra("mode", resp.cert);
                                    broadcastIntent.putExtra("flag", 0);
                                    sendBroadcast(broadcastIntent);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled editor leaves the name and mEditted unchanged.
        if (resultCode == RESULT_OK) {
            mEditted = true;
            switch (requestCode) {
                case 1:
                    if (!isAdd) {
                        getTitleBar().setRightButtonText(R.string.modify);
                    }
                    // The edited text comes back under "ed_txt".
                    mName.setText(data.getStringExtra("ed_txt"));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 修改当前证书
     */
    private void modify() {
        if (checkTextView(mName, this.mName.getHint().toString())
                && checkTextView(mTime, this.mTime.getHint().toString())) {
            this.mCert.name = mName.getText().toString();
            showLoading(getString(R.string.loading));
            JSHttp http = new JSHttp();
            // The update identifies the certificate by its id together with the current user's
            // uid.
            http.putToBody("id", this.mCert.id);
            http.putToBody("systemUid", User.getUser().getCurUid());
            http.putToBody("name", mCert.name);
            http.putToBody("getTime", mCert.time);

            http.post("/personalResume/updateCert", Resp.SimpleResp.class,
                    new JSHttp.PostResponseListener() {

                        @Override
                        public void onPostResponse(JSHttp http,
                                                   JSHttp.ApiResponse response) {
                            try {
                                hideLoading();
                                Resp.SimpleResp resp = (Resp.SimpleResp) response;
                                if (resp.success) {
                                    Intent intent = new Intent();
                                    // Result 103 returns the locally updated mCert under "mode".
                                    intent.putExtra("mode", mCert);
                                    setResult(103, intent);
                                    finish();
                                    // post broadcast
                                    Intent broadcastIntent = new Intent(
                                            "ACTION_ADD_EDU_CERT");
                                    broadcastIntent.putExtra("flag", 1);
                                    broadcastIntent.putExtra("mode", mCert);
                                    sendBroadcast(broadcastIntent);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
        }
    }

    /**
     * 删除当前证书
     */
    final void delete() {
        // No field checks are made; only the id and the user uid are sent.
        showLoading(getString(R.string.loading));
        JSHttp http = new JSHttp();
        http.putToBody("id", this.mCert.id);
        http.putToBody("systemUid", User.getUser().getCurUid());

        http.post("/personalResume/deleteCert", Resp.SimpleResp.class,
                new JSHttp.PostResponseListener() {

                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                        try {
                            hideLoading();
                            Resp.SimpleResp resp = (Resp.SimpleResp) response;
                            if (resp.success) {
                                Intent intent = new Intent();
                                // Result 102 returns only the id, under "mode_id", so the caller
                                // can drop that entry.
                                intent.putExtra("mode_id", mCert.id);
                                setResult(102, intent);
                                finish();
                                // post broadcast
                                Intent broadcastIntent = new Intent(
                                        "ACTION_ADD_EDU_CERT");
                                broadcastIntent.putExtra("flag", 2);
                                broadcastIntent.putExtra("mode_id", mCert.id);
                                sendBroadcast(broadcastIntent);
                            }
                        } catch (Exception e) {
                        }
                    }
                });

    }

    @Override
    public void onLeftButtonPressed() {
        // Leaves at once unless the name was edited; otherwise a dialog asks, and its right button
        // discards the changes and goes back.
        if (!mEditted) {
            onBackPressed();
        } else {
            final CommonDialog dl = new CommonDialog(
                    AddCertificateActivity.this, R.style.CommonDialogStyle);
            dl.show();
            dl.setMessage(R.string.abort_changes_tip);
            dl.setLeft_Ocl(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dl.dismiss();
                }
            });
            dl.setRight_Ocl(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dl.dismiss();
                    AddCertificateActivity.this.onBackPressed();
                }
            });
        }
    }
}
