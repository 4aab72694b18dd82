/*
 * Shows loader results in an ImageView: the bitmap when present, otherwise the default resource,
 * and the error resource when loading fails.
 */
package com.raltator.jobnowchina.amap;

import android.widget.ImageView;

import com.android.volley.VolleyError;

final class ImageViewListener implements AsyncImageLoader.ImageListener {
    final int errorResId;
    final ImageView imageView;
    final int defaultResId;

    ImageViewListener(int errorResId, ImageView imageView, int defaultResId) {
        this.errorResId = errorResId;
        this.imageView = imageView;
        this.defaultResId = defaultResId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (errorResId != 0) {
            imageView.setImageResource(errorResId);
        }
    }

    @Override
    public void onImageLoaded(AsyncImageLoader.ImageContainer response, boolean isImmediate) {
        if (response.getBitmap() != null) {
            imageView.setImageBitmap(response.getBitmap());
        } else if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
    }
}
