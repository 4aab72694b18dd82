/*
 * Ends a failed Volley request: it marks the owner unsuccessful, keeps the error for JsonCallback
 * to map to a message, drops the URL tag, and calls the callback unless cancel cleared it.
 */
package com.raltator.jobnowchina.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class VolleyErrorListener implements Response.ErrorListener {
    final HttpRequest owner;

    VolleyErrorListener(HttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.success = false;
        owner.volleyError = error;
        VolleyManager.removeTag(owner.getUrl());
        if(owner.callback != null){
            owner.callback.onComplete(owner);
        }
    }
}
