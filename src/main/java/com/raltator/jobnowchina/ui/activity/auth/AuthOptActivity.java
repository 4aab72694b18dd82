/*
 * Collects a company's authentication details and posts them together with a previously uploaded
 * licence image URL. submit checks the URL, then the three text fields, then the ID number,
 * stopping at the first failure with a toast, and only then sends one request. On success, result
 * marks the local User as CREATED, saves it, opens AuthStatusActivity and returns RESULT_OK so the
 * screens that started this one can close.
 */
package com.raltator.jobnowchina.ui.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.AccountValidator;

/**
 * Enterprise authentication, step 2: the company's name and registration number and its legal
 * representative's name and ID number are posted with the business licence URL (extra "ImgUrl",
 * from BusAuthFragment) to the enterprise authentication endpoint. On success the account's
 * status becomes CREATED, the status screen opens and this screen returns RESULT_OK.
 */
public class AuthOptActivity extends BaseActivity implements View.OnClickListener {

    private EditText mName;
    private EditText mNumber;
    private EditText mCorporation;
    private EditText mIdNumber;
    /**
     * Null or empty when the "ImgUrl" extra is absent; submit then refuses to send.
     */
    private String mImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_opt);
        setTitle(R.string.auth_opt_title);
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras at all, hence the check.
        mImageUrl = extras == null ? null : extras.getString("ImgUrl");

        mName = (EditText) findViewById(R.id.auth_opt_name);
        mNumber = (EditText) findViewById(R.id.auth_opt_number);
        mCorporation = (EditText) findViewById(R.id.auth_opt_corporation);
        mIdNumber = (EditText) findViewById(R.id.auth_opt_id_number);
        findViewById(R.id.btn_auth).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_auth) {
            submit();
        }
    }

    final void submit() {
        // The licence check comes first, so without an image no field errors are shown.
        if (TextUtils.isEmpty(mImageUrl)) {
            toast(R.string.auth_opt_no_licence);
            return;
        }
        // Each field is passed to checkTextField with its hint text. The || chain stops at the
        // first field that fails, so only one complaint appears at a time.
        if (!checkTextField(mName, mName.getHint().toString())
                || !checkTextField(mNumber, mNumber.getHint().toString())
                || !checkTextField(mCorporation, mCorporation.getHint().toString())) {
            return;
        }
        // The trimmed ID number is both the value validated and the value sent.
        String idNumber = mIdNumber.getText().toString().trim();
        if (!AccountValidator.isValidIdNumber(idNumber)) {
            toast("身份证号码格式不正确，请重新输入!");
            return;
        }

        showLoading(getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("name", mName.getText().toString().trim());
        http.putToBody("enterpriseNumber", mNumber.getText().toString().trim());
        http.putToBody("enterpriseCorporation", mCorporation.getText().toString().trim());
        http.putToBody("corporationIdnumber", idNumber);
        http.putToBody("image", mImageUrl);
        http.post(Constant.URL_AUTH_ENTERP_MODIFY, Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp request, JSHttp.ApiResponse resp) {
                result(resp);
            }
        });
    }

    final void result(JSHttp.ApiResponse resp) {
        hideLoading();
        if (resp.success) {
            User u = User.getUser();
            // The status is set locally from the success reply alone, then saved.
            u.hasAuthorized = "CREATED";
            u.save();
            // Without "sign" the status screen opens in log mode.
            startActivity(new Intent(this, AuthStatusActivity.class));
            // RESULT_OK tells the calling screen to close as well.
            setResult(RESULT_OK);
            finish();
        } else {
            toast(resp.msg);
        }
    }
}
