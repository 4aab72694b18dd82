/*
 * Wraps an API call as a JSON envelope of a header (sender, receiver, token, send time) and a
 * free-form body. It posts the envelope as one form part through HttpRequest's Volley path and
 * parses the reply into a caller-supplied ApiResponse subclass via JsonCallback. When a filename
 * is given, replies are saved to a private file "http_" plus that name, and later posts return the
 * saved reply without a network call until clearCaches deletes it. Callers fill the body with
 * putToBody or an ApiRequest and then call post; cancel drops the listener and the pending
 * request.
 */
package com.raltator.jobnowchina.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JSHttp {
    static final String RECEIVER = "jobnow_gateway_V0.0.0.1";
    static final String SENDER = "jobnow_app_android_V0.0.0.1";
    static final String ACCEPT_ENCODING = "utf-8";
    static final String AEECPT_CONTENT = "json";

    protected Context mCtx;
    /**
     * The header is built with the instance, so its token and sendTime are those at construction,
     * not at post.
     */
    protected Header mHeader = new Header();
    protected JSONObject mBody = new JSONObject();
    /**
     * Null or empty turns caching off.
     */
    protected String mFilename;
    /**
     * JsonCallback reads this field when the reply arrives, so clearing it in cancel silences the
     * reply.
     */
    protected PostResponseListener mListener;
    public VolleyError volleyError;
    protected HttpRequest http;

    public interface PostResponseListener {
        public void onPostResponse(JSHttp http, ApiResponse response);
    }

    public JSHttp() {
        this(null);
    }

    public JSHttp(Context ctx) {
        this(ctx, null);
    }

    public JSHttp(Context ctx, String filename) {
        mCtx = ctx;
        mFilename = filename;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i("http", "Destroyed");
    }

    public Header getHeader() {
        return mHeader;
    }

    public JSONObject getBody() {
        return mBody;
    }

    public JSHttp putToBody(String key, Object value) {
        mBody.put(key, value);
        return this;
    }

    public JSHttp putToBody(Map<String, Object> bodyParams) {
        mBody.putAll(bodyParams);
        return this;
    }

    public Object getFromBody(String key) {
        return mBody.get(key);
    }

    /**
     * Writes the string with Java serialization, so readJson must read it back with
     * ObjectInputStream. It returns true only when the write and both closes succeed.
     */
    final boolean saveJson(String json) {
        boolean handled = false;
        try {
            FileOutputStream os = mCtx.openFileOutput(
                    "http_" + mFilename, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(os);
            out.writeObject(json);
            out.close();
            os.close();
            handled = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return handled;
    }

    /**
     * Any failure, including a missing file, yields null, which post treats as no cached reply.
     */
    private String readJson() {
        Object json = null;
        try {
            FileInputStream is = mCtx.openFileInput("http_" + mFilename);
            ObjectInputStream ois = new ObjectInputStream(is);
            json = ois.readObject();
            ois.close();
            is.close();
        } catch (Exception e) {
        }
        return (String) json;
    }

    public void post(String url, final Class<? extends ApiResponse> responseClass,
                     PostResponseListener listener) {
        // Only URLs containing "http:" are used as given; a path like "user/login" gets
        // Constant.getApiDomain() in front.
        if (url.indexOf("http:") == -1) {
            url = Constant.getApiDomain() + url;
        }

        Logger.info("http", "------->Post to url:" + url);
        mListener = listener;
        if (mFilename != null && mFilename.length() > 0) {
            String json = readJson();
            // A cached reply is parsed into a fresh responseClass instance and handed to the
            // listener at once. If instantiation fails, the listener gets null.
            if (json != null) {
                Log.i("http", "<-------cached response=" + json);
                ApiResponse response = null;
                try {
                    response = responseClass.newInstance();
                    response.parseJson(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(mListener != null){
                    mListener.onPostResponse(this, response);
                }
                return;
            }
        }

        http = new HttpRequest(url, true);
        // The whole envelope travels as the value of a single part named "json", which
        // HttpRequest's async send uses as the POST body.
        http.addFormPart(new HttpRequest.FormPart("json", this.toJSONString()));
        http.send(new JsonCallback(this, url, responseClass));
    }

    public void post(ApiRequest apiRequest,
                     Class<? extends ApiResponse> responseClass,
                     PostResponseListener listener) {
        JSONObject bodyParams = apiRequest.getParams();
        // Request params are copied into the body, replacing any value already put under the same
        // key.
        for(String key : bodyParams.keySet()){
            this.putToBody(key, bodyParams.get(key));
        }

        this.post(apiRequest.url, responseClass, listener);
    }

    public void cancel() {
        mListener = null;
        if (http != null) {
            http.cancel();
        }
    }

    public static void clearCaches(Context ctx) {
        clearCaches(ctx, null);
    }

    public static void clearCaches(Context ctx, String filename) {
        try {
            String fname = null;
            // A null or empty name removes every "http_" file. Otherwise the name matches its file
            // case-insensitively and the loop stops at the first match.
            if (TextUtils.isEmpty(filename)) {
                fname = null;
            } else {
                fname = "http_" + filename;
            }
            // If listFiles returns null, the loop throws and the catch swallows it, so nothing is
            // deleted.
            for (File f : ctx.getFilesDir().listFiles()) {
                if (!f.isDirectory() && f.getName().startsWith("http_")) {
                    if (fname != null) {
                        if (fname.equalsIgnoreCase(f.getName())) {
                            f.delete();
                            break;
                        }
                    } else {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public String toJSONString() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Produces {"header":{...},"body":{...}}, with fastjson serializing the Header's public
        // fields.
        map.put("header", mHeader);
        map.put("body", mBody);
        return JSON.toJSONString(map);
    }

    public static class ApiRequest {
        public String url;
        protected JSONObject params = new JSONObject();

        public ApiRequest put(String key, Object value){
            this.params.put(key, value);
            return this;
        }

        public JSONObject getParams(){
            return this.params;
        }
    }

    public static class Header {
        public String sender = SENDER;
        public String receiver = RECEIVER;
        public String acceptContent = AEECPT_CONTENT;
        public String acceptEncoding = "UTF-8";
        public Map<String, String> parameters = new HashMap<String, String>();
        public String token;
        public String sendTime;

        public Header() {
            User user = User.getUser();;
            String token = null;
            if (user != null) {
                token = user.token;
            }
            // The token goes into parameters under "token" and is null when no user exists; the
            // token field itself stays unset here.
            parameters.put("token", token);
            // The pattern prints year, month and day without padding, then the time and zone.
            sendTime = new SimpleDateFormat("y-M-d HH:mm:ss z").format(new Date());
        }

        public String toJSONString() {
            return JSON.toJSONString(this);
        }
    }

    /**
     * Subclasses supply parseBody for the success case and onError for business errors; parseJson
     * picks which one runs.
     */
    public static abstract class ApiResponse {
        public boolean success;
        public int status;
        public int errorCode;
        public String msg;
        protected JSONObject mBusinessStatus;
        protected JSON mBody;

        protected abstract void onError(int code, String msg);

        protected abstract void parseBody(JSON body);

        /**
         * Header status 1 means the call was handled, and businessStatus.status 1 means success. 1
         * and 1 sets success and calls parseBody with the body. 1 and any other value copies
         * errorMsg and errorCode and calls onError. Any other header status sets a fixed message.
         * Null json leaves every field at its default, so success stays false.
         */
        public void parseJson(String json) {
            if (json != null) {
                try {
                    JSONObject jsonRoot = JSON.parseObject(json);
                    int status = jsonRoot.getJSONObject("header").getIntValue("status");
                    mBody = (JSON) jsonRoot.get("body");
                    mBusinessStatus = jsonRoot.getJSONObject("businessStatus");
                    if (status == 1) {
                        this.status = mBusinessStatus.getIntValue("status");
                        if (this.status != 1) {
                            msg = mBusinessStatus.getString("errorMsg");
                            errorCode = mBusinessStatus.getIntValue("errorCode");
                            onError(errorCode, msg);
                        } else {
                            msg = null;
                            success = true;
                            parseBody(mBody);
                        }
                    } else {
                        success = false;
                        msg = "系统服务出错了!";
                    }
                } catch (Exception e) {
                    // Malformed JSON, a missing header or a missing businessStatus all land here
                    // and mark failure.
                    e.printStackTrace();
                    success = false;
                }
            }
        }

        public JSON getBody() {
            return mBody;
        }

        public String toJSONString() {
            return JSON.toJSONString(this);
        }
    }
}
