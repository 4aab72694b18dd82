// Stand-in for the UMeng share SDK's ShareAction: records the share panel it is asked to open; shares nothing.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * open() shows no panel and calls no callback (the user has not picked a platform); it keeps the
 * action as getLastOpened() so a test can read what would be shared and answer through
 * getCallback().
 */
public class ShareAction {
    private static ShareAction lastOpened;

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private String title, text, targetUrl;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list == null ? new SHARE_MEDIA[0] : list.clone();
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        synchronized (ShareAction.class) {
            lastOpened = this;
        }
    }

    public static synchronized ShareAction getLastOpened() {
        return lastOpened;
    }

    public Activity getActivity() {
        return activity;
    }

    public SHARE_MEDIA[] getDisplayList() {
        return displayList.clone();
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public UMImage getMedia() {
        return media;
    }

    public UMShareListener getCallback() {
        return callback;
    }
}
