/*
 * Replaces HomeIntentListFragment's whole intention list with the query reply and redraws it, or
 * toasts the server message on failure. Unlike the activate and delete handlers, it never calls
 * hideLoading.
 */
package com.raltator.jobnowchina.ui.fragment;

import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;

class LoadIntentsListener  implements JSHttp.PostResponseListener {

    final HomeIntentListFragment fragment;

    LoadIntentsListener(HomeIntentListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
        try {
            // A reply of any other response type makes this cast throw, and the catch below only
            // logs it.
            Resp.MyIntentListResp resp = (Resp.MyIntentListResp) response;
            if (resp.success) {
                fragment.mAdapter.removeAll();
                fragment.mAdapter.add(resp.list);
                fragment.mAdapter.notifyDataSetChanged();

            }else {
                fragment.toast(resp.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
