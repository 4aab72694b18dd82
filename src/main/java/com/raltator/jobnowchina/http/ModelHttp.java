/*
 * Posts with SimpleResp as the envelope parser and passes the decoded model of the requested type
 * to the subclass's onResponse through ModelResponseListener.
 */
package com.raltator.jobnowchina.http;

import android.content.Context;

import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.RespModel;

public abstract class ModelHttp extends JSHttp {
    public ModelHttp() {
        super();
    }

    public ModelHttp(Context ctx, String filename) {
        super(ctx, filename);
    }

    public abstract void onResponse(RespModel response);

    public ModelHttp post(String url, Class<? extends RespModel> respModelType) {
        post(url, Resp.SimpleResp.class, new ModelResponseListener(this, respModelType));
        return this;
    }
}
