/*
 * Turns a finished request into a parsed API response: it logs the body, copies the request's
 * Volley error onto the shared JSHttp, builds an instance of the model class from the JSON body
 * and passes it to the JSHttp listener.
 */
package com.raltator.jobnowchina.http;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.raltator.jobnowchina.util.Logger;

class JsonCallback implements HttpRequest.Callback {
    final JSHttp http;
    final String url;
    final Class modelClass;

    JsonCallback(JSHttp http, String url, Class modelClass) {
        this.http = http;
        this.url = url;
        this.modelClass = modelClass;
    }

    @Override
    public void onComplete(HttpRequest req) {
        Logger.info("http", "<-------Response of url: " + url + "\n" + req.responseBody);
        // Stored on the shared JSHttp so the listener can read it through the http argument it
        // receives.
        http.volleyError = req.volleyError;

        JSHttp.ApiResponse res = null;
        try {
            // The model class needs a no-argument constructor; if creating it fails, res stays
            // null and the listener still gets null.
            res = (JSHttp.ApiResponse) modelClass.newInstance();
            res.parseJson(req.responseBody);
            // These checks run after parsing, so a matched Volley error replaces any msg parsed
            // from the body.
            if(http.volleyError instanceof TimeoutError){
                res.msg = "请求超时，请重试！";
            }else if(http.volleyError instanceof ServerError){
                res.msg = "服务器内部出错！";
            }else if(http.volleyError instanceof NetworkError){
                res.msg = "网络出错，请检查网络！";
            }else if(http.volleyError instanceof NoConnectionError){
                res.msg = "连接服务器失败！";
            }
            // Only successful responses are saved, and only when a non-empty file name is set.
            if (res.success && http.mFilename != null && http.mFilename.length() > 0) {
                http.saveJson(req.responseBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (http.mListener != null) {
            http.mListener.onPostResponse(http, res);
        }
    }
}
