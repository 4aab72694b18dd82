/*
 * Pages through a fixed list of pre-built views: instantiateItem adds the view for a position to
 * the container and returns that view as the page key, isViewFromObject compares by identity, and
 * destroyItem removes it again. A null list yields zero pages.
 */
package com.raltator.jobnowchina.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception from the lookup or removal, such as an out-of-range position, is caught
        // and ignored.
        if (views != null)
            try {
                container.removeView(views.get(position));

            } catch (Exception e) {
            }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (views == null)
            return null;
        // The same view instance is added and returned, so each view can be attached to only one
        // container at a time.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
