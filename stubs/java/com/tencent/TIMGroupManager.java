// Stand-in for the Tencent IM SDK's TIMGroupManager (com.tencent, 2.x): group names and the
// logged-in account's receive option, from the stand-in IM server
// (POST /im/groupInfo {groups} -> {groups: [{groupId, groupName}]};
//  POST /im/groupSelfInfo {groupId} -> {recvOpt: "ReceiveAndNotify"|"NotReceive"|"ReceiveNotNotify"}).
package com.tencent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {

    private static final TIMGroupManager instance = new TIMGroupManager();

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("groups", new JSONArray(groupIds == null ? new ArrayList<String>() : groupIds));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        TIMManager.getInstance().call("/im/groupInfo", body, new TIMManager.Reader<List<TIMGroupDetailInfo>>() {
            @Override
            public List<TIMGroupDetailInfo> read(JSONObject res) throws JSONException {
                // Only groupId and groupName are read from each entry, so each detail info carries
                // just those two, whereas the SDK's also reports the owner, member count and more.
                List<TIMGroupDetailInfo> list = new ArrayList<TIMGroupDetailInfo>();
                JSONArray a = res.optJSONArray("groups");
                for (int i = 0; a != null && i < a.length(); i++) {
                    JSONObject g = a.getJSONObject(i);
                    list.add(new TIMGroupDetailInfo(g.optString("groupId"), g.optString("groupName")));
                }
                return list;
            }
        }, callback);
    }

    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("groupId", groupId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        TIMManager.getInstance().call("/im/groupSelfInfo", body, new TIMManager.Reader<TIMGroupSelfInfo>() {
            @Override
            public TIMGroupSelfInfo read(JSONObject res) {
                // Only recvOpt is read, and a missing or unknown value falls back to
                // ReceiveAndNotify; the SDK's self info also reports the member's role and join
                // time.
                TIMGroupReceiveMessageOpt opt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
                for (TIMGroupReceiveMessageOpt o : TIMGroupReceiveMessageOpt.values()) {
                    if (o.name().equals(res.optString("recvOpt"))) {
                        opt = o;
                    }
                }
                return new TIMGroupSelfInfo(opt);
            }
        }, callback);
    }
}
