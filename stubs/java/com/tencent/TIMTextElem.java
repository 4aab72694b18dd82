// Stand-in for the Tencent IM SDK's TIMTextElem (com.tencent, 2.x). Wire form {"kind":"text","text":..}.
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class TIMTextElem extends TIMElem {

    private String text = "";

    public TIMTextElem() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("kind", "text").put("text", text == null ? "" : text);
    }
}
