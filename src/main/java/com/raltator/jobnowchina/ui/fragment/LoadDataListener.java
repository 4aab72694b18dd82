/*
 * Applies one page of practice-job results to JobPlatformsFragment. Page 1 replaces the list and
 * any later page is appended. The list is then redrawn and told whether this was the last page.
 */
package com.raltator.jobnowchina.ui.fragment;

import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;

class LoadDataListener  implements JSHttp.PostResponseListener {

    final JobPlatformsFragment fragment;
    final int pageStart;

    LoadDataListener(JobPlatformsFragment fragment, int pageStart){
        this.fragment = fragment;
        this.pageStart = pageStart;
    }

    @Override
    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
        // On failure only the loading indicator is cleared; no message is shown and onLoadEnd is
        // not called.
        fragment.hideLoading();
        if (response.success)
        {
            Resp.PlatformJobsResp resp = (Resp.PlatformJobsResp)response;

            if (this.pageStart == 1) {
                fragment.mAdapter.removeAll();
            }
            fragment.mAdapter.add(resp.list);
            fragment.mAdapter.reload();
            fragment.listView.onLoadEnd(resp.isLastPage);
        }
    }
}
