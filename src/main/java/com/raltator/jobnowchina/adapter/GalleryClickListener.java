/*
 * Reports a gallery cell tap to the ImageGalleryAdapter's item listener, with the cell's image
 * view and the position captured at bind time; bindHolder attaches it only while that listener is
 * set.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;

class GalleryClickListener implements View.OnClickListener {
	final ImageGalleryAdapter galleryAdapter;
	final ImageGalleryAdapter.ImageHolder holder;
	final int position;

	GalleryClickListener(ImageGalleryAdapter galleryAdapter,ImageGalleryAdapter.ImageHolder holder, int position) {
		this.galleryAdapter = galleryAdapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		System.out.println("  onClick  ");
		galleryAdapter.itemClickListener.onItemClick(holder.imageView, position);
	}
}
