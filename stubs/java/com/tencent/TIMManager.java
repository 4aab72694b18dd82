// Stand-in for the Tencent IM SDK's TIMManager (com.tencent, 2.x): login, listeners and
// conversations. Messages travel between accounts through the stand-in IM server
// (stubs/server/im.py) as JSON over plain HTTP; while logged in a background thread polls it every
// 0.5 s. Every callback and listener call is delivered on the main looper.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TIMManager {

    static final String TAG = "TIM";
    /** The stand-in IM server; the JVM's hosts file maps the name to 127.0.0.1. -Dtim.server overrides it. */
    static final String SERVER = System.getProperty("tim.server", "http://im.recruitapp.example");
    static final long POLL_MS = 500;

    /** Error codes as the SDK reports them. */
    static final int ERR_FILE = 6004;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_NETWORK = 6200;
    static final int ERR_KICKED = 6208;

    static final Charset UTF8 = Charset.forName("UTF-8");

    private static final TIMManager instance = new TIMManager();

    /** Turns the server's answer into a callback's value. */
    interface Reader<T> {
        T read(JSONObject res) throws JSONException;
    }

    /** A refusal from the server ({"code": n, "error": ..}) or a local failure. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final ExecutorService io = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TIM-io");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private final Map<String, TIMConversation> conversations = new HashMap<String, TIMConversation>();
    private volatile TIMConnListener connListener;
    private volatile TIMUserStatusListener statusListener;
    private volatile TIMLogLevel logLevel = TIMLogLevel.ERROR;
    private Handler mainHandler;
    Context context;

    /** Logged-in account and its server session; both null when logged out. */
    volatile String identifier;
    volatile String session;
    private Poller poller;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, and no other shown call depends on it, so login
        // works without init here, whereas the SDK must be initialized first.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setLogLevel(TIMLogLevel level) {
        // The level is never consulted beyond a null check in logError, so any non-null level
        // writes every failure and only null silences the log, unlike the SDK, which filters its
        // log by level.
        logLevel = level;
    }

    /** The stand-in sends no crash reports. */
    public void disableCrashReport() {
    }

    public void setConnectionListener(TIMConnListener listener) {
        connListener = listener;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        statusListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** The conversation with a peer (account identifier or group id); one object per peer. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + ":" + peer;
        synchronized (conversations) {
            TIMConversation c = conversations.get(key);
            if (c == null) {
                c = new TIMConversation(type, peer);
                conversations.put(key, c);
            }
            return c;
        }
    }

    /**
     * Logs in at the server (POST /im/login). On success a new session starts polling, the
     * server's unread counts replace the local ones, then callback.onSuccess and
     * TIMConnListener.onConnected follow. Logging in again replaces the previous session.
     */
    public void login(final int sdkAppId, final TIMUser user, final String userSig, final TIMCallBack callback) {
        if (user == null || user.identifier == null || user.identifier.length() == 0) {
            fail(callback, 6011, "no identifier");
            return;
        }
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject().put("identifier", user.identifier)
                            .put("userSig", userSig).put("appId", String.valueOf(sdkAppId))
                            .put("accountType", user.accountType);
                    JSONObject res = request("/im/login", body);
                    started(user.identifier, res);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            TIMConnListener l = connListener;
                            if (l != null) {
                                l.onConnected();
                            }
                        }
                    });
                } catch (Failure f) {
                    fail(callback, f.code, f.getMessage());
                } catch (IOException e) {
                    fail(callback, ERR_NETWORK, String.valueOf(e.getMessage()));
                } catch (JSONException e) {
                    fail(callback, ERR_NETWORK, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Ends the session (POST /im/logout) and stops polling; nothing is called back. */
    public void logout() {
        final String ident;
        final String sess;
        synchronized (this) {
            ident = identifier;
            sess = session;
            stopPolling();
            identifier = null;
            session = null;
        }
        clearUnread();
        if (ident == null) {
            return;
        }
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    request("/im/logout", new JSONObject().put("identifier", ident).put("session", sess));
                } catch (Exception e) {
                    logError("logout: " + e.getMessage());
                }
            }
        });
    }

    private void started(String ident, JSONObject res) throws JSONException {
        synchronized (this) {
            stopPolling();
            identifier = ident;
            session = res.getString("session");
            clearUnread();
            JSONArray convs = res.optJSONArray("conversations");
            for (int i = 0; convs != null && i < convs.length(); i++) {
                JSONObject c = convs.getJSONObject(i);
                TIMConversationType type = "Group".equals(c.optString("type"))
                        ? TIMConversationType.Group : TIMConversationType.C2C;
                getConversation(type, c.optString("peer")).setUnread(c.optLong("unread"));
            }
            poller = new Poller(ident, session, res.optLong("since"));
            poller.start();
        }
    }

    private void stopPolling() {
        if (poller != null) {
            poller.stopped = true;
            poller.interrupt();
            poller = null;
        }
    }

    private void clearUnread() {
        synchronized (conversations) {
            for (TIMConversation c : conversations.values()) {
                c.setUnread(0);
            }
        }
    }

    /** Polls /im/poll {identifier, session, since} until stopped; see the class comment. */
    private final class Poller extends Thread {
        final String ident;
        final String sess;
        long since;
        volatile boolean stopped;
        boolean connected = true;

        Poller(String ident, String sess, long since) {
            super("TIM-poll");
            setDaemon(true);
            this.ident = ident;
            this.sess = sess;
            this.since = since;
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    JSONObject res = request("/im/poll", new JSONObject().put("identifier", ident)
                            .put("session", sess).put("since", since));
                    if (stopped) {
                        return;
                    }
                    if (res.optBoolean("forceOffline")) {
                        ended(ERR_KICKED, "logged in on another device", true);
                        return;
                    }
                    if (!connected) {
                        connected = true;
                        connection(true, 0, null);
                    }
                    JSONArray a = res.optJSONArray("messages");
                    List<TIMMessage> list = new ArrayList<TIMMessage>();
                    for (int i = 0; a != null && i < a.length(); i++) {
                        list.add(TIMMessage.fromJson(a.getJSONObject(i), ident));
                    }
                    since = Math.max(since, res.optLong("since", since));
                    if (!list.isEmpty()) {
                        deliver(list);
                    }
                } catch (Failure f) {
                    if (stopped) {
                        return;
                    }
                    if (f.code == ERR_NOT_LOGGED_IN) {
                        // The server forgot the session (restarted or reset): the login is gone.
                        ended(f.code, f.getMessage(), false);
                        return;
                    }
                    logError("poll: " + f.getMessage());
                } catch (Exception e) {
                    if (stopped) {
                        return;
                    }
                    if (connected) {
                        connected = false;
                        connection(false, ERR_NETWORK, String.valueOf(e.getMessage()));
                    }
                }
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /** The session is over: logged out here, then the listeners hear of it. */
        private void ended(final int code, final String msg, final boolean kicked) {
            synchronized (TIMManager.this) {
                if (poller == this) {
                    poller = null;
                    identifier = null;
                    session = null;
                } else {
                    return;
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    TIMUserStatusListener s = statusListener;
                    if (kicked && s != null) {
                        s.onForceOffline();
                    }
                    TIMConnListener l = connListener;
                    if (l != null) {
                        l.onDisconnected(code, msg);
                    }
                }
            });
        }

        private void connection(final boolean up, final int code, final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    TIMConnListener l = connListener;
                    if (l == null || stopped) {
                        return;
                    }
                    if (up) {
                        l.onConnected();
                    } else {
                        l.onDisconnected(code, msg);
                    }
                }
            });
        }

        private void deliver(final List<TIMMessage> list) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (stopped) {
                        return;
                    }
                    for (TIMMessage m : list) {
                        if (!m.isSelf()) {
                            m.conversation.incomingUnread();
                        }
                    }
                    for (TIMMessageListener l : messageListeners) {
                        if (l.onNewMessages(list)) {
                            break;
                        }
                    }
                }
            });
        }
    }

    // ---- plumbing shared by the stand-in's classes -------------------------------------------

    /**
     * Posts body (plus the login's identifier and session) to path on the io thread and hands the
     * answer, read by reader, to callback on the main looper. Refused at once when logged out.
     */
    <T> void call(final String path, final JSONObject body, final Reader<T> reader, final TIMValueCallBack<T> callback) {
        final String ident = identifier;
        final String sess = session;
        if (ident == null) {
            fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    body.put("identifier", ident).put("session", sess);
                    final T value = reader.read(request(path, body));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(value);
                            }
                        }
                    });
                } catch (Failure f) {
                    fail(callback, f.code, f.getMessage());
                } catch (IOException e) {
                    fail(callback, ERR_NETWORK, String.valueOf(e.getMessage()));
                } catch (JSONException e) {
                    fail(callback, ERR_NETWORK, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Runs on the io thread, in call order, without a callback. */
    void background(Runnable r) {
        io.execute(r);
    }

    void fail(final TIMValueCallBack<?> callback, final int code, final String msg) {
        logError(code + " " + msg);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    void fail(final TIMCallBack callback, final int code, final String msg) {
        logError(code + " " + msg);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    void post(Runnable r) {
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    void logError(String msg) {
        if (logLevel != null) {
            Log.e(TAG, msg);
        }
    }

    /** One POST of JSON to the stand-in IM server; a non-zero "code" in the answer is a Failure. */
    static JSONObject request(String path, JSONObject body) throws IOException, Failure {
        byte[] out = body.toString().getBytes(UTF8);
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        boolean done = false;
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setFixedLengthStreamingMode(out.length);
            OutputStream os = c.getOutputStream();
            os.write(out);
            os.close();
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            done = true; // read to the end: the connection may be kept alive for the next call
            JSONObject res;
            try {
                res = new JSONObject(new String(buf.toByteArray(), UTF8));
            } catch (JSONException e) {
                throw new IOException("HTTP " + status + ", not JSON: " + e.getMessage());
            }
            int code = res.optInt("code", status == 200 ? 0 : status);
            if (code != 0) {
                throw new Failure(code, res.optString("error", "HTTP " + status));
            }
            return res;
        } finally {
            if (!done) {
                c.disconnect();
            }
        }
    }

    static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(UTF8);
    }

    static String text(byte[] b) {
        return b == null ? "" : new String(b, UTF8);
    }
}
