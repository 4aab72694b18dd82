/*
 * Fills HomeOpFragment's menu grid from the tag query reply. It clears the old tags first, then
 * stores on each tag the icon that DisplayUtils maps from the tag's name.
 */
package com.raltator.jobnowchina.ui.fragment;

import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;

import java.util.List;

class MenuLoadListener implements JSHttp.PostResponseListener{

    final HomeOpFragment fragment;

    MenuLoadListener(HomeOpFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
        try {
            Resp.NewTagListResp resp = (Resp.NewTagListResp) response;
            // On failure nothing changes and no message is shown. A null list or a wrong reply
            // type throws, and the exception is only logged.
            if (resp.success) {
                fragment.adapter.removeAll();
                List<Tag> tags = resp.list;

                for (int i = 0; i < tags.size(); i++) {
                    Tag tag = tags.get(i);
                    int icon = DisplayUtils
                            .getIconByName(tag.getName());
                    // The icon id is kept as a decimal string; for example, 2131165184 becomes
                    // "2131165184".
                    tag.icon = icon + "";

                }

                fragment.adapter.add(tags);

                fragment.adapter.notifyDataSetChanged();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
