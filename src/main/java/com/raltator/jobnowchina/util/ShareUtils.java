/*
 * Assembles a job's share content (title, short text, page URL and picture) and opens UMeng's
 * share panel with it. An inner listener turns the panel's result callbacks into toasts and logs
 * failures through Logger. Each share creates its own listener, bound to the calling activity.
 */
package com.raltator.jobnowchina.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Sharing through the UMeng share panel, on the platforms the App configures (WeChat friends and
 * moments, QQ and Qzone).
 */
public final class ShareUtils {

    /** Longest job description put into a share text. */
    public static final int MAX_TEXT_LENGTH = 100;

    private ShareUtils() {
    }

    /**
     * Opens the share panel for a job. The shared page is the job's H5 page
     * (Constant.URL_JOB_SHOW_URL + job id), titled with the job title; the text is the start of the
     * description (or the title when there is none) and the picture is the job's first photo, or
     * the app logo. A toast reports the outcome. Does nothing for a null job or activity.
     */
    public static void shareJob(final Activity activity, NetPartTimeJob job) {
        if (activity == null || job == null) {
            return;
        }
        // A job without a title is shared under the app name, and that name also becomes the text
        // when there is no description.
        String title = TextUtils.isEmpty(job.getTitle()) ? activity.getString(R.string.app_name) : job.getTitle();
        String text = job.getDesc();
        if (TextUtils.isEmpty(text)) {
            text = title;
        } else if (text.length() > MAX_TEXT_LENGTH) {
            // A 150-character description becomes its first 100 characters plus "…", 101
            // characters in total.
            text = text.substring(0, MAX_TEXT_LENGTH) + "…";
        }
        String url = Constant.URL_JOB_SHOW_URL + job.getJobId();
        // Falls back to the logo drawable when the photo list is null or empty, or when its first
        // entry is empty.
        UMImage image = job.photoList != null && !job.photoList.isEmpty() && !TextUtils.isEmpty(job.photoList.get(0))
                ? new UMImage(activity, job.photoList.get(0))
                : new UMImage(activity, R.drawable.icon_sm_logo);

        // The panel offers exactly these four platforms, in this order.
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url)
                .withMedia(image)
                .setCallback(new ToastShareListener(activity))
                .open();
    }

    /** Reports the share outcome in a toast. */
    static final class ToastShareListener implements UMShareListener {
        /**
         * Kept for the toasts, so it lives as long as the share callback is held.
         */
        private final Activity activity;

        ToastShareListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            // Logs the platform and the throwable's toString under the tag "ShareUtils".
            Logger.error("ShareUtils", "share to " + platform + " failed: " + t);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享已取消", Toast.LENGTH_SHORT).show();
        }
    }
}
