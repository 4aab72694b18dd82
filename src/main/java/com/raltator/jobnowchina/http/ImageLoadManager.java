/*
 * Forwards avatar loading and its cancellation to the VolleyManager singleton; it keeps no state
 * of its own.
 */
package com.raltator.jobnowchina.http;

import android.widget.ImageView;

/**
 * Another name for VolleyManager's image members: each call goes to VolleyManager.getInstance().
 */
public final class ImageLoadManager {

    /**
     * Created when the class loads; with no state, one instance serves every caller.
     */
    private static final ImageLoadManager INSTANCE = new ImageLoadManager();

    private ImageLoadManager() {
    }

    public static ImageLoadManager getInstance() {
        return INSTANCE;
    }

    /** See {@link VolleyManager#loadAvatar(String, ImageView)}. */
    public void loadAvatar(String url, ImageView imageView) {
        VolleyManager.getInstance().loadAvatar(url, imageView);
    }

    /** See {@link VolleyManager#cancelImageLoad(String, ImageView)}. */
    public void cancelImageLoad(String url, ImageView imageView) {
        VolleyManager.getInstance().cancelImageLoad(url, imageView);
    }
}
