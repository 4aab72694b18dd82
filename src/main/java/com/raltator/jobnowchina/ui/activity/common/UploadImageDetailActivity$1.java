package com.raltator.jobnowchina.ui.activity.common;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.raltator.jobnowchina.adapter.PhotoPagerAdapter;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;

import java.util.ArrayList;

/**
 * Deletes the shown image after confirmation, using the pager's current item rather than the
 * stored index.
 */
class UploadImageDetailActivity$1 implements OnOperItemClickL {

    final UploadImageDetailActivity this$0;
    final ActionSheetDialog val$dialog;

    @Override
    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
        val$dialog.dismiss();
        this$0.isModifyed = true;
        int _index = this$0.mViewPager.getCurrentItem();
        this$0.deletedurls.add(this$0.urls.get(_index));
        this$0.urls.remove(_index);
        // Deleting the last image returns at once with code 6, since an empty pager has nothing to
        // show.
        if (this$0.urls.size() == 0) {
            Intent intent = new Intent();
            intent.putExtra("URLS", (ArrayList<String>) this$0.deletedurls);
            this$0.setResult(6, intent);
            this$0.finish();
            return;
        }
        // Clamps the index when the last page was removed, e.g. deleting the 5th of 5 images shows
        // "4/4".
        if (this$0.index > this$0.urls.size() - 1) this$0.index = this$0.urls.size() - 1;
        // A new adapter is set so the pager rebuilds from the shortened list.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this$0, this$0.urls, false);
        this$0.mViewPager.setAdapter(adapter);
        this$0.mViewPager.setCurrentItem(this$0.index);
        this$0.setTitle(this$0.index + 1 + "/" + this$0.urls.size());
    }

    UploadImageDetailActivity$1(UploadImageDetailActivity activity, ActionSheetDialog dialog) {
        this.this$0 = activity;
        this.val$dialog = dialog;
    }
}
