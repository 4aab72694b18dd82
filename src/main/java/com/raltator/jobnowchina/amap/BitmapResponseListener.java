/*
 * Adapts Volley's untyped success callback: onResponse casts the result to Bitmap and hands it,
 * with the cache key fixed at construction, to the loader's onBitmapLoaded.
 */
package com.raltator.jobnowchina.amap;

import android.graphics.Bitmap;

import com.android.volley.Response;

class BitmapResponseListener implements Response.Listener {
    final String cacheKey;
    final AsyncImageLoader loader;

    BitmapResponseListener(AsyncImageLoader loader, String cacheKey) {
        this.loader = loader;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onResponse(Object arg0) {
        deliverBitmap((Bitmap) arg0);
    }

    public void deliverBitmap(Bitmap response) {
        loader.onBitmapLoaded(cacheKey, response);
    }
}
