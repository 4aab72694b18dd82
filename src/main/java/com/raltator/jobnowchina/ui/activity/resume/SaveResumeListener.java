/*
 * Handles the reply to the basic-info save. The loading view is always hidden, and only a
 * successful reply sets RESULT_OK and closes the edit screen.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.app.Activity;

import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;

class SaveResumeListener implements JSHttp.PostResponseListener {
    final EditResumeActivity ac;

    SaveResumeListener(EditResumeActivity ac) {
        this.ac = ac;
    }

    @Override
    public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
        try {
            // The loading view is hidden before the success check, so a failed save also clears
            // the spinner.
            ac.hideLoading();
            if (((Resp.SimpleResp) resp).success) {
                ac.setResult(Activity.RESULT_OK);
                ac.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
