/*
 * Routes a Volley failure to the loader's onBitmapError with the cache key captured at
 * construction, so the error reaches the matching batch.
 */
package com.raltator.jobnowchina.amap;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageErrorListener implements Response.ErrorListener {
    final String cacheKey;
    final AsyncImageLoader loader;

    ImageErrorListener(AsyncImageLoader loader, String cacheKey) {
        this.loader = loader;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loader.onBitmapError(cacheKey, error);
    }
}
