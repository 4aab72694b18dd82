/*
 * Bitmap memory cache for Volley's ImageLoader whose entries are weighed in bytes, so the LRU
 * evicts once their total passes the limit.
 */
package com.raltator.jobnowchina.http;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	@Override
	protected int sizeOf(String key, Bitmap value) {
		return sizeOfBitmap(key, value);
	}

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    protected int sizeOfBitmap(String key, Bitmap value) {
        // For example, a 100x100 ARGB_8888 bitmap has 400 row bytes and weighs 40,000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    public static int defaultCacheSize() {
        // Uses an eighth of the heap limit, for example 8 MB of a 64 MB heap.
        return (int) Runtime.getRuntime().maxMemory()/8;
    }
}
