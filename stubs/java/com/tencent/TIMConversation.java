// Stand-in for the Tencent IM SDK's TIMConversation (com.tencent, 2.x): one C2C or group
// conversation of the logged-in account. Sending, history and clearing are calls to the stand-in
// IM server (which keeps the history, so "local" messages are the server's); the unread count is
// kept here: the login's snapshot plus each incoming message, zeroed by setReadMessage.
package com.tencent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;
    private long unread;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** The other account's identifier (C2C) or the group id. */
    public String getPeer() {
        return peer;
    }

    /**
     * Sends msg (POST /im/send {from, type, peer, elems, rand} -> {seq, time, elems}); image files
     * are uploaded with it. callback gets msg itself, stamped with the server's seq and time and
     * the uploaded files' URLs, status SendSucc; on failure status SendFail and onError.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        final TIMManager m = TIMManager.getInstance();
        final String me = m.identifier;
        final String sess = m.session;
        msg.conversation = this;
        msg.sender = me;
        msg.self = true;
        msg.status = TIMMessageStatus.Sending;
        if (me == null) {
            msg.status = TIMMessageStatus.SendFail;
            m.fail(callback, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        m.background(new Runnable() {
            @Override
            public void run() {
                int code = TIMManager.ERR_NETWORK;
                String error;
                try {
                    JSONArray elems;
                    try {
                        elems = msg.elemsJson();
                    } catch (IOException e) {
                        code = TIMManager.ERR_FILE;
                        throw e;
                    }
                    JSONObject body = new JSONObject().put("from", me).put("session", sess)
                            .put("type", type.name()).put("peer", peer)
                            .put("elems", elems).put("rand", msg.rand);
                    final JSONObject res = TIMManager.request("/im/send", body);
                    m.post(new Runnable() {
                        @Override
                        public void run() {
                            msg.stored(res);
                            if (callback != null) {
                                callback.onSuccess(msg);
                            }
                        }
                    });
                    return;
                } catch (TIMManager.Failure f) {
                    code = f.code;
                    error = f.getMessage();
                } catch (IOException e) {
                    error = String.valueOf(e.getMessage());
                } catch (JSONException e) {
                    error = String.valueOf(e.getMessage());
                }
                final int c = code;
                final String err = error;
                m.post(new Runnable() {
                    @Override
                    public void run() {
                        msg.status = TIMMessageStatus.SendFail;
                        if (callback != null) {
                            callback.onError(c, err);
                        }
                    }
                });
            }
        });
    }

    /**
     * Up to count messages before lastMsg (null: the newest), newest first, from the history the
     * server keeps (POST /im/history {type, peer, count, before} -> {messages}).
     */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callback) {
        history(count, lastMsg, callback);
    }

    /** As getMessage: the stand-in's local store is the server's history. */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callback) {
        history(count, lastMsg, callback);
    }

    private void history(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callback) {
        final TIMManager m = TIMManager.getInstance();
        final String me = m.identifier;
        JSONObject body = new JSONObject();
        try {
            body.put("type", type.name()).put("peer", peer).put("count", count)
                    .put("before", lastMsg == null ? 0 : lastMsg.seq);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        m.call("/im/history", body, new TIMManager.Reader<List<TIMMessage>>() {
            @Override
            public List<TIMMessage> read(JSONObject res) throws JSONException {
                List<TIMMessage> list = new ArrayList<TIMMessage>();
                JSONArray a = res.optJSONArray("messages");
                for (int i = 0; a != null && i < a.length(); i++) {
                    list.add(TIMMessage.fromJson(a.getJSONObject(i), me));
                }
                return list;
            }
        }, callback);
    }

    /**
     * Empties this conversation for the logged-in account (POST /im/deleteConversation): its
     * history reads empty afterwards and the unread count is 0. The peer keeps its own history.
     */
    public void deleteLocalMessage(final TIMCallBack callback) {
        setUnread(0);
        JSONObject body = new JSONObject();
        try {
            body.put("type", type.name()).put("peer", peer);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The server's copy is emptied too, so getMessage also reads empty afterwards; the SDK's
        // deleteLocalMessage clears only the device's own store.
        TIMManager.getInstance().call("/im/deleteConversation", body, new TIMManager.Reader<Object>() {
            @Override
            public Object read(JSONObject res) {
                return res;
            }
        }, new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }

            @Override
            public void onSuccess(Object value) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public synchronized long getUnreadMessageNum() {
        return unread;
    }

    /** Marks everything read: here at once, at the server (POST /im/read) in the background. */
    public void setReadMessage() {
        setUnread(0);
        JSONObject body = new JSONObject();
        try {
            body.put("type", type.name()).put("peer", peer);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        TIMManager.getInstance().call("/im/read", body, new TIMManager.Reader<Object>() {
            @Override
            public Object read(JSONObject res) {
                return res;
            }
        }, null);
    }

    synchronized void setUnread(long n) {
        unread = n;
    }

    synchronized void incomingUnread() {
        unread++;
    }
}
