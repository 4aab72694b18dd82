/*
 * Feeds a RecyclerView with thumbnail images for a list of URLs, loaded through the shared
 * ImageLoader. Holders are created with an optional square size and bound by turning each URL into
 * a thumbnail URL. A tap is reported through OnItemClickListener by way of GalleryClickListener.
 * Set imageSize and the click listener before the list is laid out, since imageSize is read only
 * when holders are created and the listener only when they are bound.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.upload.ClouldUtils;
import com.raltator.jobnowchina.util.ImageOptionsFactory;

import java.util.List;

public class ImageGalleryAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<String> imageUrls;

    /**
     * Side length in pixels for each image; 0 or less keeps the layout's own size. It is read only
     * in createHolder, so changing it affects only holders created afterwards.
     */
    public int imageSize = 0;

    OnItemClickListener itemClickListener;


    public ImageGalleryAdapter(Context context, List<String> imageUrls) {
        super();
        inflater = LayoutInflater.from(context);
        this.imageUrls = imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();

    }
    
    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	bindHolder((ImageHolder) holder, position);
    }



    public ImageHolder createHolder(ViewGroup parent, int viewType) {
    	View view = inflater.inflate(R.layout.view_image_item,parent, false);
    	
    	ImageHolder holder = new ImageHolder(view);
    	holder.imageView = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);

    	if(imageSize > 0) {
    		// The image's parent in view_image_item must be a RelativeLayout for this cast to
    		// hold.
    		RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        	params.width = imageSize;
        	params.height = imageSize;
    	}
    	
        return holder;
	}



	public void bindHolder(ImageHolder holder , int position) {
		
			ImageLoader.getInstance().displayImage(ClouldUtils.getThumbnailUrl(imageUrls.get(position)), 
					holder.imageView,ImageOptionsFactory.defaultPhotoOptions());

			// A listener set after a row is bound reaches that row only when the row is bound
			// again.
			if (itemClickListener != null) {
				holder.itemView.setOnClickListener(new GalleryClickListener(this,holder,position));
			}
	}
    
    
    /**
     * 点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {

    	ImageView imageView;
        public ImageHolder(View convertView) {
            super(convertView);
        }
    }

}
