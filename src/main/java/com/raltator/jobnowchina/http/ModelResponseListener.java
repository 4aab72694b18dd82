/*
 * Turns an envelope response into a RespModel. The body is decoded with Jser.parseJson into the
 * requested class and given the envelope's success, errorCode and msg. When decoding yields null,
 * a blank RespModel is passed instead, without those values.
 */
package com.raltator.jobnowchina.http;

import com.raltator.jobnowchina.model.Jser;
import com.raltator.jobnowchina.model.RespModel;

class ModelResponseListener implements JSHttp.PostResponseListener {

    final ModelHttp http;
    final Class modelClass;

    ModelResponseListener(ModelHttp http, Class modelClass) {
        this.http = http;
        this.modelClass = modelClass;
    }

    @Override
    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
        RespModel model = (RespModel) Jser.parseJson(response.getBody(), modelClass);
        if (model != null) {
            model.success = response.success;
            model.errorCode = response.errorCode;
            model.msg = response.msg;
        } else {
            model = new RespModel();
        }

        this.http.onResponse(model);
    }
}
