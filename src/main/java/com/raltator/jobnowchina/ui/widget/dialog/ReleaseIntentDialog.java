/*
 * Centre dialog where the user types a description and posts it as a new job intent at a given map
 * point. dataSource supplies the point, the address text and the city code. The sure button checks
 * the text, starts the listener's loading state, sends the request and closes the dialog. The
 * server reply later clears the loading state and is passed to the listener tagged releaseJob, so
 * the listener has to outlive the dialog.
 */
package com.raltator.jobnowchina.ui.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.util.Logger;

public class ReleaseIntentDialog extends BaseDialog {
    private Context context;

    private View view;

    String address;

    LatLng latLng;

    String cityCode;

    HomeDialogOptionListener listener;

    public ReleaseIntentDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The width is applied on each start, using a 0.8 scale passed to widthScale.
        widthScale(0.8f);
    }
    @Override
    public View onCreateView() {
        view = LayoutInflater.from(context).inflate(R.layout.view_release_job, null, false);
        final EditText editText = (EditText) view.findViewById(R.id.edt_release_job);
        view.findViewById(R.id.release_job_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.release_job_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty description only shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(editText.getText())) {
                    Toast.makeText(context, "兼职请填写内容", 0).show();
                    return;
                }
                // Without a listener nothing is sent and the dialog stays open.
                if (listener != null) {
                    listener.showLoading();
                    // Argument order matters: the varargs are read as address, description,
                    // cityCode.
                    submitReleaseJob(latLng, address, editText.getText().toString(), cityCode);
                    dismiss();
                }
            }
        });
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Keeps the keyboard hidden on open and lets the window resize when it appears, so the
        // text field and buttons are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    @Override
    public void init() {

    }

    public void dataSource(LatLng latLng, String address, String cityCode) {
        this.latLng = latLng;
        this.address = address;
        this.cityCode = cityCode;
    }

    /**
     * @param values address, description, cityCode
     */
    final void submitReleaseJob(LatLng latLng, String... values) {
        JSHttp jsHttp = new JSHttp();
        jsHttp.putToBody("address", values[0]);
        jsHttp.putToBody("addressLon", latLng.longitude);
        jsHttp.putToBody("addressLat", latLng.latitude);
        jsHttp.putToBody("description", values[1]);
        jsHttp.putToBody("cityCode", values[2]);
        jsHttp.post("/person/JobIntents/add", Resp.JobIntentResp.class, new JSHttp.PostResponseListener() {

            @Override
            public void onPostResponse(JSHttp back, JSHttp.ApiResponse response) {
                // Loading is cleared before the result is reported, whether the request succeeded
                // or not.
                if (listener != null) {
                    listener.hidenLoading();
                }
                // On failure the listener gets a null intent together with the server message.
                JobIntent data = null;
                if (response.success) {
                    Resp.JobIntentResp resp = (Resp.JobIntentResp) response;
                    data = resp.intent;
                }
                if (listener != null) {
                    listener.onPostResponse(response.success, response.msg, "releaseJob", data);
                }
                Logger.debug("", response.msg);
            }
        });
    }

    public void setListener(HomeDialogOptionListener listener) {
        this.listener = listener;
    }

  
}
