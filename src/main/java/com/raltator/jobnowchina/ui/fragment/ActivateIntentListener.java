/*
 * Handles the reply to the activation post sent by HomeIntentListFragment.active. It first clears
 * the loading indicator. On success it marks the captured MyIntent active and redraws the list;
 * otherwise it toasts the server message.
 */
package com.raltator.jobnowchina.ui.fragment;

import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.MyIntent;

class ActivateIntentListener  implements JSHttp.PostResponseListener {

    final HomeIntentListFragment fragment;
    final MyIntent intent;

    ActivateIntentListener(HomeIntentListFragment fragment, MyIntent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {

        try {
            fragment.hideLoading();
            if (response.success) {
                // With the flag set, the next tap on this row no longer offers the reactivate
                // entry (menu id 11).
                intent.isActive = true;
                fragment.mAdapter.notifyDataSetChanged();
            }else {
                fragment.toast(response.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
