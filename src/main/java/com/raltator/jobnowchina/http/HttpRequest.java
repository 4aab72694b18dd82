/*
 * Holds one request's URL, form parts and callback, and sends it one of three ways. send with
 * async true posts the first part's value as a Volley JSON request; send with async false streams
 * all parts as multipart on a MultipartThread; sendGet puts them in a GET query on a GetThread.
 * The thread paths report through ResponseHandler, which fills success and responseBody before
 * calling the callback, while the Volley path is finished by its listeners. Results are read from
 * the public fields inside onComplete.
 */
package com.raltator.jobnowchina.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HttpRequest {
    protected String url;
    protected Callback callback;
    public boolean success;
    public String responseText;
    public String responseBody;
    /**
     * Set only by the Volley error listener; the thread paths leave it untouched.
     */
    public VolleyError volleyError;
    protected List<FormPart> formParts;
    protected ResponseHandler handler;
    protected boolean async;
    JsonObjectRequest jsonRequest;
    private static final int TIMEOUT_MS = 10 * 1000;

    public interface Callback {
        public void onComplete(HttpRequest req);
    }

    public HttpRequest() {
        this(null);
    }

    public HttpRequest(String url) {
        this(url, false);
    }

    public HttpRequest(String url, boolean async) {
        this.url = url;
        this.formParts = new ArrayList<FormPart>();
        this.async = async;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addFormPart(FormPart param) {
        // Names are unique: a part whose name already exists replaces the old one in its slot, so
        // adding ("a","1") then ("a","2") leaves one part with "a"="2".
        for (int i = 0; i < formParts.size(); i++) {
            if (formParts.get(i).getName().equals(param.getName())) {
                formParts.set(i, param);
                return;
            }
        }
        formParts.add(param);
    }

    private void startMultipart() {
        Thread thread = new MultipartThread(this);
        thread.start();
    }

    private void sendVolley(String requestString){
        jsonRequest = new JsonPostRequest(this, Request.Method.POST, getUrl(),
                requestString, new VolleyResponseListener(this), new VolleyErrorListener(this));
        // Gives the request 5 * 10,000 = 50,000 ms and zero retries, so a timeout is reported once
        // rather than resent.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance().addRequest(jsonRequest, getUrl());
    }

    /**
     * 提交异步请求，请求结果在回调函数中通知；回调函数中会自动将当前实例通过参数传入；
     *
     * @param callback 回调函数；
     */
    public void send(Callback callback) {
        this.callback = callback;
        // The handler is built on the calling thread, so that thread needs a Looper, and the
        // thread paths' callbacks run there.
        handler = new ResponseHandler(this);
        if (async) {
            // The Volley path uses only the first form part, whose value becomes the request body;
            // with no parts, get(0) throws.
            sendVolley(formParts.get(0).getValue());
        } else {
            startMultipart();
        }
    }

    public void sendGet(Callback callback) {
        this.callback = callback;
        handler = new ResponseHandler(this);
        Thread thread = new GetThread(this);
        thread.start();
    }

    public static class FormPart {
        String name;
        String value;
        int type;

        public static final int TYPE_TEXT = 0;
        public static final int TYPE_FILE = 1;

        public FormPart(String name, String value) {
            this.name = name;
            this.value = value;
            this.type = TYPE_TEXT;
        }

        public FormPart(String name, String value, int type) {
            this.name = name;
            this.value = value;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void writeHeader(DataOutputStream dos) throws IOException {
            String header = null;
            switch (type) {
                case TYPE_FILE: {
                    // The filename is the text after the last "/", so "/sdcard/a.jpg" gives
                    // "a.jpg". With no "/" the index is -1 and the whole value is used.
                    String filename = value.substring(value.lastIndexOf("/") + 1);
                    header = "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"";
                    break;
                }
                default:
                    header = "Content-Disposition: form-data; name=\"" + name + "\"";
                    break;
            }

            dos.writeBytes(header);
        }

        public void writeBody(DataOutputStream dos) throws IOException {
            switch (type) {
                case TYPE_FILE: {
                    // For file parts the value is a file path, and its contents are copied to the
                    // stream in 8 KB chunks.
                    FileInputStream fis = new FileInputStream(value);
                    byte[] buffer = new byte[8192]; // 8k

                    int count = 0;
                    // 读取文件
                    while ((count = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, count);
                    }
                    fis.close();
                    break;
                }
                default:
                    dos.writeBytes(value);
                    break;
            }
        }
    }

    static class ResponseHandler extends Handler {

        /**
         * The weak reference lets the request be collected while a thread is still running. A
         * message arriving after that finds null and ends in the catch, which only logs.
         */
        WeakReference<HttpRequest> ref;

        public ResponseHandler(HttpRequest req) {
            ref = new WeakReference<HttpRequest>(req);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                HttpRequest req = ref.get();
                // what 0 is the threads' success code; -1 marks a failure with a null body.
                req.success = msg.what == 0;
                req.responseBody = (String) msg.obj;
                if(req.callback != null){
                    req.callback.onComplete(req);
                }
            } catch (Exception e) {
                HttpRequest req = ref.get();
                Log.e("dlhttp", "req=" + req + " result=" + (req == null ? null : req.responseBody));
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        // Does nothing without a URL. Clearing callback makes later listener and handler calls
        // skip onComplete.
        if (!TextUtils.isEmpty(getUrl())) {
            VolleyManager.getInstance().getRequestQueue().cancelAll(getUrl());
            if (jsonRequest != null) {
                jsonRequest.cancel();
                jsonRequest = null;
            }
            callback = null;
        }
    }
}
