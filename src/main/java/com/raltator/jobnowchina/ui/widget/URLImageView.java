/*
 * Circular image view that loads a picture from a URL through the app's image loader, keeping the
 * last URL so cancel() can stop that same load.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.http.ImageLoadManager;
import com.raltator.jobnowchina.util.ImageOptionsFactory;

public class URLImageView extends CircularImageView {
	private String url;

	public URLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The hardware layer is set only when the view is inflated from XML.
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	public URLImageView(Context context) {
		super(context);
		
	}

	public void setUrlString(String s) {
		url = s;
		// An empty URL leaves the current image as it is.
		if (!TextUtils.isEmpty(url)) {
			loadUrl(url, this);
		}

	}
	public void setUrlString(String s,int defaultRes) {
		url = s;
		if (TextUtils.isEmpty(url)) 
			setImageResource(defaultRes);
		else
		    loadUrl(url, this);
	}
	public void setUrlString2(String s,int defaultRes) {
		url = s;
		if (TextUtils.isEmpty(url)) 
			setImageResource(defaultRes);
		else{
			// Goes straight to ImageLoader with avatar options instead of ImageLoadManager.
			ImageLoader.getInstance().displayImage(url, this,ImageOptionsFactory.avatarOptions());
		}
	}

	public static void loadUrl(String s, ImageView iv) {
		ImageLoadManager.getInstance().loadAvatar(s,iv);
	}


	public void cancel() {
		// Cancels by the most recently stored URL.
		ImageLoadManager.getInstance().cancelImageLoad(url, this);
	}


}
