/*
 * Pages through a list of image URLs, building a PhotoView for each page, optionally zoomable.
 * Each image is loaded with Universal Image Loader using ImageOptionsFactory's default photo
 * options. instantiateItem returns the view itself as the page object, which is why
 * isViewFromObject compares by identity. A click listener is attached only to pages created after
 * setOnItemClickListener has been called.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.ui.widget.photoview.PhotoView;
import com.raltator.jobnowchina.util.ImageOptionsFactory;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter implements View.OnLongClickListener {

    private Context context;
    private List<String> urls;
    /**
     * Package-visible so PhotoClickWrapper can read it when a page is tapped.
     */
    PhotoClickListener listener;

    private boolean zoomable;

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves a long click unconsumed.
        return false;
    }

    public interface PhotoClickListener {
        void onItemClicked(int position);
    }

    public void setOnItemClickListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    public PhotoPagerAdapter(Context context, List<String> urls, boolean zoomable) {
        this.urls = urls;
        this.context = context;
        this.zoomable = zoomable;
    }

    @Override
    public int getCount() {
        return this.urls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView mImageView = null;
        try {
            mImageView = new PhotoView(this.context, this.zoomable);
            if (listener != null) {
                // Each page gets its own wrapper carrying its position.
                mImageView.setOnClickListener(new PhotoClickWrapper(this, position));
            }
            container.addView(mImageView, 0);
            // Loads the image asynchronously into the view already added to the container; the URL
            // list must hold an entry at this position.
            ImageLoader.getInstance().displayImage(this.urls.get(position),mImageView, ImageOptionsFactory.defaultPhotoOptions());
        } catch (Exception e) {
        }
        return mImageView;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
