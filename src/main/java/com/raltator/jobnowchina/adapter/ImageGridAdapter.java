/*
 * Shows each item as a square thumbnail in a grid, treating the item as an image URL string. The
 * screen width read at construction sets the cell size, and the image loader fetches a thumbnail
 * URL derived from each item. Views are reused through a holder stored as the view's tag.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.upload.ClouldUtils;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.ImageOptionsFactory;

public class ImageGridAdapter<T> extends BaseListAdapter<T> {

	/**
	 * First element of the screen size, used as the width in pixels.
	 */
	int itemSize = 0;
	public ImageGridAdapter(Context context) {
		super(context);
		itemSize = DisplayUtils.getScreenSize(context)[0];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ImageViewHolder holder;
		if (convertView == null) {
			holder = new ImageViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_stateview, null);

			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			// Cells are one sixth of that width, e.g. a 1080 px wide screen gives 180 by 180 px
			// cells.
			int size = itemSize/6;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(size,size);
			holder.imageView.setLayoutParams(lp);
			
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}


		// Items must be Strings; any other T makes this cast throw.
		String url = (String) getItem(position);
		String thumbnailUrl = ClouldUtils.getThumbnailUrl(url);
		ImageLoader.getInstance().displayImage(thumbnailUrl, holder.imageView, ImageOptionsFactory.defaultPhotoOptions());
		return convertView;
	}

	static class ImageViewHolder {
		
		ImageView imageView;
	}

}
