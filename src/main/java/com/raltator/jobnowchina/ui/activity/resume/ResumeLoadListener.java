/*
 * Takes the reply to the full-resume fetch, stores its resume in the activity and redraws every
 * section. A failed reply or a null resume leaves the screen as it was, apart from clearing
 * mResume on a null result.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;

class ResumeLoadListener implements JSHttp.PostResponseListener {
    final EditResumeActivity ac;

    ResumeLoadListener(EditResumeActivity activity) {
        this.ac = activity;
    }

    @Override
    public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
        try {
            // A reply of another type throws here, and the catch below swallows the error.
            Resp.ResumeAllInfoResp rb = (Resp.ResumeAllInfoResp) resp;
            if (rb.success) {
                ac.mResume = rb.resume;
                if (ac.mResume != null) {
                    ac.fillData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
