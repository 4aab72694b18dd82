/*
 * Test screen that uploads fixed files from external storage through the CloudManager singleton.
 * onUploadPhoto sends Download/test.jpg to the picture path, and onUploadVideo sends
 * Download/1.mp4 to the intro video path; both paths come from ClouldUtils. Each callback only
 * logs JSON object responses and ignores array responses.
 */
package com.raltator.jobnowchina.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.upload.CallBackListener;
import com.raltator.jobnowchina.upload.CloudManager;
import com.raltator.jobnowchina.upload.ClouldUtils;
import com.raltator.jobnowchina.upload.ImagePicker;

import org.json.JSONArray;
import org.json.JSONObject;

public class QCloudActivity extends BaseActivity {

    ImagePicker mPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcloud);
    }

    public void onUploadPhoto(View view) {
        // The file path is fixed under the external storage root; nothing checks that the file
        // exists before upload.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/test.jpg";
        Log.w("qcloud", path + "");
        // The first argument is the local file and the second the remote path from ClouldUtils;
        // the listener receives the response.
        CloudManager.getInstance(this).uploadPhoto(path, ClouldUtils.getPicPath(), new CallBackListener() {
            @Override
            public void postBack(JSONObject respObj) {
                Log.w("upload", respObj.toString());
            }

            // Left empty, so any array response is dropped.
            @Override
            public void postBack(JSONArray respArray) {

            }
        });
    }

    public void onUploadVideo(View view){
        // The same fixed-path pattern as the photo upload, but for a video file and the intro
        // video location.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/1.mp4";
        CloudManager.getInstance(this).uploadVideo(path, ClouldUtils.getIntroVideoPath(), new CallBackListener() {
            @Override
            public void postBack(JSONObject respObj) {
                Log.w("upload", respObj.toString());
            }

            @Override
            public void postBack(JSONArray respArray) {

            }
        });
    }

}
