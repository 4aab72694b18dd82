/*
 * Adapts JSHttp's untyped response listener to one answer type, splitting each answer into
 * onSuccess or onFailure.
 */
package com.raltator.jobnowchina.http;

/**
 * A JSHttp listener typed to one answer class: a successful answer goes to onSuccess as that
 * class; a failed one, or none at all, goes to onFailure with an exception whose message is the
 * server's error message (ApiResponse.msg).
 *
 * @param <T> the answer class passed to JSHttp.post
 */
public abstract class InstanceCallback<T extends JSHttp.ApiResponse> implements JSHttp.PostResponseListener {

    public abstract void onSuccess(T response);

    public abstract void onFailure(Throwable t);

    @Override
    @SuppressWarnings("unchecked")
    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
        // A missing answer is reported as a failure with the message "no response".
        if (response == null) {
            onFailure(new Exception("no response"));
            return;
        }
        if (!response.success) {
            onFailure(new Exception(response.msg));
            return;
        }
        // The cast is unchecked because of erasure, so if T differs from the class the request was
        // posted with, the ClassCastException appears only where the subclass uses the object.
        onSuccess((T) response);
    }
}
