/*
 * Handles the reply to the delete post sent by HomeIntentListFragment.delete. It first clears the
 * loading indicator. On success it removes the captured MyIntent from the fragment's adapter and
 * redraws the list; otherwise it toasts the server message.
 */
package com.raltator.jobnowchina.ui.fragment;

import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.MyIntent;

class DeleteIntentListener  implements JSHttp.PostResponseListener {

    final HomeIntentListFragment fragment;
    final MyIntent intent;

    DeleteIntentListener(HomeIntentListFragment fragment, MyIntent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
        try {
            fragment.hideLoading();
            if (response.success) {
                fragment.mAdapter.remove(intent);
                fragment.mAdapter.notifyDataSetChanged();
            }else {
                fragment.toast(response.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
