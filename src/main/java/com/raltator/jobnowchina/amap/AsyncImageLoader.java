/*
 * Loads bitmaps for map markers through a Volley RequestQueue, serving hits straight from an
 * ImageCache and merging concurrent requests for the same cache key into one network request.
 * loadImage registers an ImageContainer for each caller in inFlightRequests. When Volley answers,
 * onBitmapLoaded or onBitmapError moves that batch to pendingResponses, and queueBatch posts one
 * ResponseDispatcher to the main looper after batchDelay milliseconds. The dispatcher notifies
 * every waiting container and clears the pending state. isCached and loadImage insist on the main
 * thread, and the two maps have no locking.
 */
package com.raltator.jobnowchina.amap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.amap.api.maps.model.Marker;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.LinkedList;

public class AsyncImageLoader {
    /**
     * Milliseconds to wait before delivering finished batches, so responses that complete close
     * together share one dispatch; changed through setBatchDelay.
     */
    private int batchDelay = 100;
    private final RequestQueue requestQueue;
    private final ImageLoader.ImageCache imageCache;
    /**
     * Requests still waiting on the network, keyed by cache key; an entry leaves when Volley
     * answers or when its last container cancels.
     */
    private final HashMap<String, BatchRequest> inFlightRequests = new HashMap<String, BatchRequest>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a ResponseDispatcher is posted; queueBatch checks it to avoid posting a
     * second one, and the dispatcher resets it when it runs.
     */
    Runnable pendingDispatch;
    /**
     * Finished batches awaiting the next dispatch; a later batch with the same key replaces the
     * earlier one.
     */
    final HashMap<String, BatchRequest> pendingResponses = new HashMap<String, BatchRequest>();

    /**
     * A caller's handle on one load, holding its marker, the bitmap once known and the listener to
     * notify.
     */
    public class ImageContainer {
        private final String cacheKey;
        private Marker marker;
        private final String requestUrl;
        Bitmap bitmap;
        final ImageListener listener;

        public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, Marker marker, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
            this.marker = marker;
        }

        /**
         * Detaches this container from whichever stage its batch is in. While in flight, the
         * network request is canceled and the entry dropped only if this was the last container;
         * once pending, the container is removed so the dispatcher skips it, and an emptied batch
         * is dropped. Cache-hit containers have no listener and return at once.
         */
        public void cancelRequest() {
            if (listener == null) {
                return;
            }
            BatchRequest request = inFlightRequests.get(cacheKey);
            if (request != null) {
                boolean canceled = request.removeContainer(this);
                if (canceled) {
                    inFlightRequests.remove(cacheKey);
                }
            } else {
                request = pendingResponses.get(cacheKey);
                if (request != null) {
                    request.removeContainer(this);
                    if (request.containers.size() == 0) {
                        pendingResponses.remove(cacheKey);
                    }
                }
            }
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        public Marker getMarker() {
            return marker;
        }
    }

    public static ImageListener newImageListener(ImageView view,
                                                 int defaultImageResId, int errorImageResId) {
        return new ImageViewListener(errorImageResId, view, defaultImageResId);
    }

    public boolean isCached(String requestUrl, int maxWidth, int maxHeight) {
        return isCached(requestUrl, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }

    public boolean isCached(String requestUrl, int maxWidth, int maxHeight,
                            ImageView.ScaleType scaleType) {
        checkMainThread();
        String cacheKey = buildCacheKey(requestUrl, maxWidth, maxHeight, scaleType);
        return imageCache.getBitmap(cacheKey) != null;
    }

    public ImageContainer loadImage(String requestUrl, Marker marker,
                                    ImageListener imageListener) {
        return loadImage(requestUrl, marker, imageListener, 0, 0);
    }

    public ImageContainer loadImage(String requestUrl, Marker marker,
                                    ImageListener imageListener, int maxWidth, int maxHeight) {
        return loadImage(requestUrl, marker, imageListener, maxWidth, maxHeight,
                ImageView.ScaleType.CENTER_INSIDE);
    }

    public ImageContainer loadImage(String requestUrl, Marker marker,
                                    ImageListener imageListener, int maxWidth, int maxHeight,
                                    ImageView.ScaleType scaleType) {
        checkMainThread();
        String cacheKey = buildCacheKey(requestUrl, maxWidth, maxHeight, scaleType);
        Bitmap cachedBitmap = imageCache.getBitmap(cacheKey);
        if (cachedBitmap != null) {
            // A cache hit gets no cache key and no listener, so cancelRequest ignores it and it is
            // never batched.
            ImageContainer container = new ImageContainer(cachedBitmap, requestUrl, null, marker, null);
            imageListener.onImageLoaded(container, true);
            return container;
        }
        ImageContainer imageContainer = new ImageContainer(null, requestUrl, cacheKey, marker, imageListener);
        // The listener is called at once with a null bitmap so it can show a placeholder, as
        // ImageViewListener does with its default resource; the real bitmap follows later with
        // isImmediate false.
        imageListener.onImageLoaded(imageContainer, true);
        BatchRequest batchRequest = inFlightRequests.get(cacheKey);
        // Another caller already requested this key, so the container joins that batch instead of
        // starting a second download.
        if (batchRequest != null) {
            batchRequest.addContainer(imageContainer);
            return imageContainer;
        }
        Request<Bitmap> newRequest =
                buildRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);

        requestQueue.add(newRequest);
        inFlightRequests.put(cacheKey,
                new BatchRequest(newRequest, imageContainer));
        return imageContainer;
    }

    /**
     * Decodes to RGB_565 and routes success and failure back to onBitmapLoaded and onBitmapError
     * with the cache key; subclasses can override it to supply another request.
     */
    protected Request<Bitmap> buildRequest(String requestUrl, int maxWidth, int maxHeight,
                                           ImageView.ScaleType scaleType, final String cacheKey) {
        return new ImageRequest(requestUrl, new BitmapResponseListener(this, cacheKey),
                maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new ImageErrorListener(this, cacheKey));
    }

    public void setBatchDelay(int newBatchDelay) {
        this.batchDelay = newBatchDelay;
    }

    public interface ImageListener extends Response.ErrorListener {
        void onImageLoaded(ImageContainer response, boolean isImmediate);
    }

    /**
     * One network request shared by all containers asking for the same cache key, plus its outcome
     * (bitmap or error) that ResponseDispatcher reads.
     */
    class BatchRequest {
        private final Request<?> request;
        private VolleyError error;
        final LinkedList<ImageContainer> containers = new LinkedList<ImageContainer>();
        Bitmap bitmap;

        public BatchRequest(Request<?> request, ImageContainer container) {
            this.request = request;
            containers.add(container);
        }

        public void setError(VolleyError error) {
            this.error = error;
        }

        public VolleyError getError() {
            return error;
        }

        public void addContainer(ImageContainer container) {
            containers.add(container);
        }

        /**
         * Cancels the underlying request once no container remains and returns true so the caller
         * drops the map entry; with containers left the download continues.
         */
        public boolean removeContainer(ImageContainer container) {
            containers.remove(container);
            if (containers.size() == 0) {
                request.cancel();
                return true;
            }
            return false;
        }
    }

    public AsyncImageLoader(RequestQueue queue, ImageLoader.ImageCache imageCache) {
        this.requestQueue = queue;
        this.imageCache = imageCache;
    }

    /**
     * Caching comes first, so a loadImage made before the dispatch runs is served from the cache.
     * A missing batch means every container canceled.
     */
    protected void onBitmapLoaded(String cacheKey, Bitmap response) {
        imageCache.putBitmap(cacheKey, response);
        BatchRequest request = inFlightRequests.remove(cacheKey);
        if (request != null) {
            request.bitmap = response;
            queueBatch(cacheKey, request);
        }
    }

    protected void onBitmapError(String cacheKey, VolleyError error) {
        BatchRequest request = inFlightRequests.remove(cacheKey);
        if (request != null) {
            request.setError(error);
            queueBatch(cacheKey, request);
        }
    }

    /**
     * Only the first batch queued after a dispatch posts a runnable; with the default 100 ms
     * delay, batches finishing within that window ride on the same one.
     */
    private void queueBatch(String cacheKey, BatchRequest request) {
        pendingResponses.put(cacheKey, request);
        if (pendingDispatch == null) {
            pendingDispatch = new ResponseDispatcher(this);
            mainHandler.postDelayed(pendingDispatch, batchDelay);
        }
    }

    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /**
     * Size limits, scale type ordinal and URL all feed the key, so one URL at different sizes is
     * cached separately; for example "a.png" at 100 by 50 becomes "#W100#H50#S", then the ordinal,
     * then "a.png".
     */
    private static String buildCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append("#S").append(scaleType.ordinal()).append(url)
                .toString();
    }
}
