// Stand-in for the Tencent IM SDK's TIMCustomElem (com.tencent, 2.x): application bytes with a
// description and an ext (the alert text). Wire form {"kind":"custom","data":..,"desc":..,"ext":..},
// the bytes as UTF-8 text (the app only puts strings in them).
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class TIMCustomElem extends TIMElem {

    private byte[] data = new byte[0];
    private String desc = "";
    /**
     * This package-private field has no setter, so only received messages fill ext; the SDK's
     * TIMCustomElem lets a sender set it with setExt.
     */
    byte[] ext = new byte[0];

    public TIMCustomElem() {
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getData() {
        return data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /** The ext bytes a sender (the app's server) attached; empty when none. */
    public byte[] getExt() {
        return ext;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("kind", "custom")
                .put("data", TIMManager.text(data))
                .put("desc", desc == null ? "" : desc)
                .put("ext", TIMManager.text(ext));
    }
}
