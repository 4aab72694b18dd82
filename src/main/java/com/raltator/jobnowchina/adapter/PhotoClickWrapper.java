/*
 * Passes a tap on a photo page to the pager adapter's listener with that page's position, checking
 * when the tap happens that a listener is set.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;

class PhotoClickWrapper implements View.OnClickListener {
    final PhotoPagerAdapter adapter;
    final int position;

    PhotoClickWrapper(PhotoPagerAdapter photoPagerAdapter, int i) {
        adapter = photoPagerAdapter;
        position = i;
    }

    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClicked(position);
        }
    }
}
