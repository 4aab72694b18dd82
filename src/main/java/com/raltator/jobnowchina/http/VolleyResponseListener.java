/*
 * Ends a successful Volley request: it stores the reply's JSON text in the owner, marks it
 * successful, drops the URL tag, and calls the callback.
 */
package com.raltator.jobnowchina.http;

import com.android.volley.Response;
import com.raltator.jobnowchina.util.Logger;

import org.json.JSONObject;

class VolleyResponseListener implements Response.Listener {
    final HttpRequest owner;

    VolleyResponseListener(HttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object o) {
        handleResponse((JSONObject) o);
    }

    public void handleResponse(JSONObject result) {
        try {
            VolleyManager.removeTag(owner.getUrl());
            // A null result is stored as an empty string rather than null.
            owner.responseBody = result == null ? "" : result.toString();
            owner.success = true;
            if(owner.callback != null){
                owner.callback.onComplete(owner);
            }else{
                Logger.error(" request listener gc ~  url = ", owner.getUrl());
            }
        } catch (Exception e) { // 不管出了什么错，都要记录下来
            e.printStackTrace();
        }
    }
}
