/*
 * Shows a list of image URLs in a swipeable pager with a position title and lets the user delete
 * the current image. onCreate reads the URL list, the start index and whether deletion is allowed,
 * and onPageSelected keeps index and the title current. Each delete goes through an action-sheet
 * dialog into DeleteImageListener, which moves the URL from urls to deletedurls and rebuilds the
 * pager. Leaving by back or the left button returns deletedurls with RESULT_CODE only if something
 * was deleted.
 */
package com.raltator.jobnowchina.ui.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.PhotoPagerAdapter;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows uploaded images; the deleted ones are returned under {@link #URLS}.
 */
public class UploadImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * URLS carries the list both in and out, INDEX sets the start page, and CANDELETE decides
     * whether the delete button shows, defaulting to true.
     */
    public static final String URLS = "URLS";
    public static final String INDEX = "INDEX";
    public static final String CANDELETE = "canDelete";
    /**
     * Result code sent with the deleted list instead of RESULT_OK.
     */
    public static final int RESULT_CODE = 6;
    List<String> urls = new ArrayList<String>();
    List<String> deletedurls = new ArrayList<String>();
    int index;
    /**
     * Set on the first delete; decides whether onLeftButtonPressed sets a result.
     */
    boolean isModifyed;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadimage_detail);
        getTitleBar().getRightButton().setOnClickListener(this);
        Intent intent = getIntent();
        
        boolean canDelete = intent.getBooleanExtra(CANDELETE, true);
        getTitleBar().getRightButton().setVisibility(canDelete ? View.VISIBLE : View.GONE);
        index = intent.getIntExtra(INDEX, 0);
        urls = (List<String>) intent.getSerializableExtra(URLS);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mViewPager.setOnPageChangeListener(this);

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, urls, false);
        mViewPager.setAdapter(adapter);
        if (index != 0) mViewPager.setCurrentItem(index);
        // The title shows the 1-based position, so index 2 of 5 URLs gives 3/5.
        setTitle(index + 1 + "/" + urls.size());

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {}

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageSelected(int index) {

        this.index = index;
        setTitle(index + 1 + "/" + urls.size());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title bar's delete button is handled here.
            case R.id.actionButton2:
                showDeleteDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the left button, so deletions are returned.
        onLeftButtonPressed();
    }

    private void showDeleteDialog() {
        final ActionSheetDialog dialog = new ActionSheetDialog(this, new String[] { getString(R.string.delete) }, null);
        dialog.title(getString(R.string.if_delete_image)).titleTextSize_SP(14.5f).show();
        dialog.setOnOperItemClickL(new DeleteImageListener(this, dialog));

    }

    @Override
    public void onLeftButtonPressed() {
        if (isModifyed) {
            Intent intent = new Intent();
            intent.putExtra(URLS, (ArrayList<String>) deletedurls);
            setResult(RESULT_CODE, intent);
        }
        finish();
    }

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            UploadImageDetailActivity.this.finish();
            return true;
        }

    }

    /**
     * Deletes the page the pager shows, not the stored index. When the last URL goes, the list is
     * returned at once with the same key and code. Otherwise index is clamped to the new end and a
     * new adapter shows the shortened list.
     */
    static class DeleteImageListener implements OnOperItemClickL {

        final UploadImageDetailActivity activity;
        final ActionSheetDialog dialog;

        @Override
        public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
            dialog.dismiss();
            activity.isModifyed = true;
            int _index = activity.mViewPager.getCurrentItem();
            activity.deletedurls.add(activity.urls.get(_index));
            activity.urls.remove(_index);
            if (activity.urls.size() == 0) {
                Intent intent = new Intent();
                intent.putExtra("URLS", (ArrayList<String>) activity.deletedurls);
                activity.setResult(6, intent);
                activity.finish();
                return;
            }
            // Deleting page 5 of 5 moves to 4/4, while deleting page 2 of 5 keeps index 1 and
            // shows the former third image as 2/4.
            if (activity.index > activity.urls.size() - 1) activity.index = activity.urls.size() - 1;
            PhotoPagerAdapter adapter = new PhotoPagerAdapter(activity, activity.urls, false);
            activity.mViewPager.setAdapter(adapter);
            activity.mViewPager.setCurrentItem(activity.index);
            activity.setTitle(activity.index + 1 + "/" + activity.urls.size());
        }

        DeleteImageListener(UploadImageDetailActivity activity, ActionSheetDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }
    }
}
