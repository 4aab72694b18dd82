/*
 * Full-screen image viewer: a ViewPager shows the URLS list through PhotoPagerAdapter, starting at
 * the INDEX position, with an 'n/total' counter that follows the current page. Tapping a photo
 * closes the screen. A false 'showIndex' extra hides the counter.
 */
package com.raltator.jobnowchina.ui.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.PhotoPagerAdapter;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager;


    List<String> urls = new ArrayList<>();
    int index;
    public static final String INDEX = "INDEX";
    public static final String URLS = "URLS";
    private TextView indexText;
    private boolean showIndex;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagedetail);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // past the screen decorations.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Intent intent = getIntent();
        index = intent.getIntExtra(INDEX, 0);
        showIndex = intent.getBooleanExtra("showIndex", true);
        // urls is replaced by the extra, so the caller must supply a list under URLS for the
        // adapter and the counter.
        urls = (List<String>) intent.getSerializableExtra(URLS);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        mViewPager.setOnPageChangeListener(this);
        indexText = (TextView) this.getView(R.id.index);
        if (!showIndex)
            indexText.setVisibility(View.GONE);
        PhotoPagerAdapter imageAdapter = new PhotoPagerAdapter(this, urls, true);
        imageAdapter.setOnItemClickListener(new PhotoPagerAdapter.PhotoClickListener() {

            @Override
            public void onItemClicked(int index) {
                finish();
            }
        });
        mViewPager.setAdapter(imageAdapter);
        // The pager already starts at item 0, so it is moved only for other indexes.
        if (index != 0)
            mViewPager.setCurrentItem(index);
        indexText.setText(getIndexText());
    }

    /**
     * One-based position over the total; index 2 with five URLs gives '3/5'.
     */
    private String getIndexText() {
        return (index + 1) + "/" + urls.size();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(final int arg0) {
        // Keeps index in step with the visible page so the counter stays correct after swipes.
        this.index = arg0;
        indexText.setText(getIndexText());
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes directly without setting a result.
        finish();
    }


    /**
     * Finishes the screen on a single tap and consumes the event.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            finish();
            return true;
        }
    }
}
