// Stand-in for the Tencent IM SDK's TIMMessage (com.tencent, 2.x): a list of elements plus what the
// stand-in IM server stamps on it (sequence number, time, sender, conversation, status).
package com.tencent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TIMMessage {

    private static final Random RANDOM = new Random();

    final List<TIMElem> elems = new ArrayList<TIMElem>();
    TIMMessageStatus status = TIMMessageStatus.Sending;
    /** The server's sequence number; 0 until the message was stored there. */
    long seq;
    /** Seconds since the epoch: the server's time once sent or received, else creation time. */
    long time = System.currentTimeMillis() / 1000;
    final long rand = RANDOM.nextInt() & 0xffffffffL;
    String sender;
    boolean self = true;
    TIMConversation conversation;

    public TIMMessage() {
    }

    /** @return 0 when added, 1 for a null element (as the SDK). */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public long getElementCount() {
        return elems.size();
    }

    /** The element at index, or null outside the list. */
    public TIMElem getElement(int index) {
        return index >= 0 && index < elems.size() ? elems.get(index) : null;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** True when the logged-in account sent it. */
    public boolean isSelf() {
        return self;
    }

    /** The identifier of the account that sent it. */
    public String getSender() {
        return sender;
    }

    /** The conversation it belongs to (for a new message: once given to sendMessage). */
    public TIMConversation getConversation() {
        return conversation;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return time;
    }

    JSONArray elemsJson() throws JSONException, IOException {
        JSONArray a = new JSONArray();
        for (TIMElem e : elems) {
            a.put(e.toJson());
        }
        return a;
    }

    /** Fills seq, time and element URLs from the server's answer to /im/send. */
    void stored(JSONObject res) {
        seq = res.optLong("seq");
        time = res.optLong("time", time);
        JSONArray a = res.optJSONArray("elems");
        for (int i = 0; a != null && i < a.length() && i < elems.size(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                elems.get(i).update(o);
            }
        }
        status = TIMMessageStatus.SendSucc;
    }

    /**
     * A message as the server hands it out: {seq, time, from, type: "C2C"|"Group", to, elems, rand}.
     * me is the logged-in identifier: it decides isSelf and, for C2C, which side is the peer.
     */
    static TIMMessage fromJson(JSONObject o, String me) {
        TIMMessage m = new TIMMessage();
        m.seq = o.optLong("seq");
        m.time = o.optLong("time", m.time);
        m.sender = o.optString("from");
        m.self = m.sender.equals(me);
        m.status = TIMMessageStatus.SendSucc;
        TIMConversationType type = "Group".equals(o.optString("type"))
                ? TIMConversationType.Group : TIMConversationType.C2C;
        String peer = type == TIMConversationType.Group || m.self ? o.optString("to") : m.sender;
        m.conversation = TIMManager.getInstance().getConversation(type, peer);
        JSONArray a = o.optJSONArray("elems");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject e = a.optJSONObject(i);
            TIMElem elem = e == null ? null : TIMElem.fromJson(e);
            if (elem != null) {
                m.elems.add(elem);
            }
        }
        return m;
    }
}
