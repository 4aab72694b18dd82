package com.raltator.jobnowchina.ui.activity.common;

import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;

import java.util.ArrayList;

/**
 * Handles the tag list response by building the picker pages in tags, then binding the pager.
 */
class PersonEvaActivity$6 implements com.raltator.jobnowchina.http.JSHttp.PostResponseListener {

    final PersonEvaActivity this$0;
    final boolean val$join;

    @Override
    public void onPostResponse(JSHttp paramHttp, JSHttp.ApiResponse response) {
        this$0.hideLoading();
        try {
            if (response.success) {
                Resp.TagListResp resp = (Resp.TagListResp) response;
                this$0.tags = new ArrayList<Tag>();
                // Job types: all returned tags become the children of one unnamed page.
                if (val$join) {
                    Tag tag = new Tag();
                    tag.setChilds(resp.tags);
                    this$0.tags.add(tag);
                } else {
                    for (Tag tag : resp.tags) {
                        // Parents with more than 16 children are split into pages of 16 that copy
                        // the parent's name, id, parentId and type, e.g. 40 children give pages of
                        // 16, 16 and 8.
                        if (tag.getChilds().size() > 16) {
                            int pageCount = 0;
                            int page = 0;
                            while (page < tag.getChilds().size()) {
                                Tag tempTag = new Tag();
                                tempTag.name = tag.name;
                                tempTag.id = tag.id;
                                tempTag.parentId = tag.parentId;
                                tempTag.type = tag.type;
                                tempTag.childs = new ArrayList<Tag>();
                                int limit = page + 16;
                                limit = Math.min(limit, tag.getChilds().size());
                                for (int i = page; i < limit; i++) {
                                    Tag temp = (Tag) tag.getChilds().get(i);
                                    tempTag.childs.add(temp);
                                }
                                this$0.tags.add(tempTag);
                                page += 16;
                                pageCount++;
                            }
                        } else {
                            // Smaller parents are one page as they are.
                            this$0.tags.add(tag);
                        }
                    }
                }
                // Pages are bound only after tags is fully filled.
                this$0.bindViewPager();
            } else {
                this$0.toast(response.msg);
            }
        } catch (Exception e) {
            // Exceptions are only printed; the loading indicator was already hidden above.
            e.printStackTrace();
        }
    }

    PersonEvaActivity$6(PersonEvaActivity activity, boolean join) {
        this.this$0 = activity;
        this.val$join = join;
    }
}
