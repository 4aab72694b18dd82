// Stand-in for the Tencent IM SDK's TIMSoundElem (com.tencent, 2.x): recorded audio, sent as
// {"kind":"sound","data":base64}; the stand-in IM server keeps it and hands out {"kind":"sound","url":..}.
package com.tencent;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class TIMSoundElem extends TIMElem {

    private byte[] data = new byte[0];
    private String url;

    public TIMSoundElem() {
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject().put("kind", "sound");
        if (url != null && data.length == 0) {
            return o.put("url", url);
        }
        return o.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
    }

    @Override
    void update(JSONObject stored) {
        String u = stored.optString("url");
        if (u.length() > 0) {
            url = u;
        }
    }
}
