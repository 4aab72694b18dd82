// Stand-in for the Tencent IM SDK's TIMFriendshipManager (com.tencent, 2.x): profiles of accounts,
// from the stand-in IM server (POST /im/profiles {users} -> {profiles: [{identifier, nickName}]}).
package com.tencent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManager {

    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** The profiles of the given identifiers, in the order asked. */
    public void getFriendsProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("users", new JSONArray(identifiers == null ? new ArrayList<String>() : identifiers));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        TIMManager.getInstance().call("/im/profiles", body, new TIMManager.Reader<List<TIMUserProfile>>() {
            @Override
            public List<TIMUserProfile> read(JSONObject res) throws JSONException {
                List<TIMUserProfile> list = new ArrayList<TIMUserProfile>();
                JSONArray a = res.optJSONArray("profiles");
                for (int i = 0; a != null && i < a.length(); i++) {
                    JSONObject p = a.getJSONObject(i);
                    // Only identifier and nickname are filled; the SDK's profile also carries a
                    // face URL, gender and more.
                    list.add(new TIMUserProfile(p.optString("identifier"), p.optString("nickName")));
                }
                return list;
            }
        }, callback);
    }
}
