/*
 * Runs on the main looper after the batch delay, delivering every batch collected in
 * pendingResponses, then clears them and resets pendingDispatch so the next finished request
 * schedules a fresh run.
 */
package com.raltator.jobnowchina.amap;

class ResponseDispatcher implements Runnable {
    final AsyncImageLoader loader;

    ResponseDispatcher(AsyncImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        for (AsyncImageLoader.BatchRequest batchRequest : loader.pendingResponses.values()) {
            for (AsyncImageLoader.ImageContainer container : batchRequest.containers) {
                if (container.listener == null) {
                    continue;
                }
                // A batch holds either an error or a bitmap; containers without a listener are
                // skipped, and the rest get the bitmap with isImmediate false or the error.
                if (batchRequest.getError() == null) {
                    container.bitmap = batchRequest.bitmap;
                    container.listener.onImageLoaded(container, false);
                } else {
                    container.listener.onErrorResponse(batchRequest.getError());
                }
            }
        }
        loader.pendingResponses.clear();
        loader.pendingDispatch = null;
    }
}
