/*
 * Grabs a 100 by 100 frame from the resume's video URL on a background thread, then sets it on the
 * edit screen's video image on the main thread.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.raltator.jobnowchina.util.AppUtils;

class VideoThumbnailTask extends AsyncTask<String, Void, Bitmap> {
    final EditResumeActivity ac;

    VideoThumbnailTask(EditResumeActivity ac) {
        super();
        this.ac = ac;
    }

    // 获取网络视频的缩略图
    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first parameter is used, and loadVideoThumbnail passes exactly one URL.
        return AppUtils.getVideoFrame(params[0], 100, 100);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        ac.videoImage.setImageBitmap(bitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
