// Stand-in for the Tencent IM SDK's TIMElem (com.tencent, 2.x): one part of a message. Each kind
// travels to the stand-in IM server as a JSON object {"kind": "text"|"image"|"custom"|"sound", ...}.
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public abstract class TIMElem {

    TIMElem() {
    }

    /** This element as the server's /im/send takes it (files are read and attached here). */
    abstract JSONObject toJson() throws JSONException, IOException;

    /** Takes what the server stored for this element (the URL of an uploaded file). */
    void update(JSONObject stored) {
    }

    /** An element of a message the server handed out; null for an unknown kind. */
    static TIMElem fromJson(JSONObject o) {
        String kind = o.optString("kind");
        if ("text".equals(kind)) {
            TIMTextElem e = new TIMTextElem();
            e.setText(o.optString("text"));
            return e;
        }
        if ("custom".equals(kind)) {
            TIMCustomElem e = new TIMCustomElem();
            e.setDesc(o.optString("desc"));
            e.setData(TIMManager.utf8(o.optString("data")));
            e.ext = TIMManager.utf8(o.optString("ext"));
            return e;
        }
        if ("image".equals(kind)) {
            TIMImageElem e = new TIMImageElem();
            e.update(o);
            return e;
        }
        if ("sound".equals(kind)) {
            TIMSoundElem e = new TIMSoundElem();
            e.update(o);
            return e;
        }
        // Only text, custom, image and sound are known here; the SDK also has other kinds, such as
        // files, locations and group tips.
        return null;
    }
}
