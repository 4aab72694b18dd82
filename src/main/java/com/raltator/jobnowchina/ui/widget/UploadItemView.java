/*
 * Shows one image together with a progress bar and a failure label, and implements UploadListener
 * so that an upload's lifecycle drives the display. beforeLoad grays the image and shows progress,
 * afterLoad clears the tint and hides progress, onError shows the failure label, and onCancel
 * clears the tag. The UploadImg currently shown is kept as the view's tag. Every visibility change
 * is reported to the parent, which must be an UploadSelectionView, as +1 for VISIBLE and -1
 * otherwise.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.upload.ClouldUtils;
import com.raltator.jobnowchina.upload.UploadListener;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.ImageOptionsFactory;
import com.raltator.jobnowchina.util.Logger;

public class UploadItemView extends FrameLayout implements UploadListener {
	private boolean mIsAvatar;
	/**
	 * Placeholder resource that both reset methods restore.
	 */
	private int mImageSrc;
	private URLImageView mImg;
	private ProgressBar mProgress;
	private TextView mFailed;

	public UploadItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public UploadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UploadItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Inflates into this frame, so the found views are its children.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.view_upload_item, this);

		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		mImg = (URLImageView) v.findViewById(R.id.photo);
		mFailed = (TextView) v.findViewById(R.id.failed);
	}

	/**
	 * shows the given image; remote uris are converted first
	 * 
	 * @param img
	 */
	public void fill(UploadImg img) {
		// Checking first avoids reporting an extra +1 to the parent's visible count.
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
		}
		mImg.setVisibility(VISIBLE);
		String p = img.uri;
		Uri uri = Uri.parse(p);

		String scheme = uri.getScheme();
		// Remote http/https URIs are rewritten through ClouldUtils.getDisplayUrl; other schemes,
		// such as local files, load unchanged.
		if ("http".equals(scheme) || "https".equals(scheme)) {
			p = ClouldUtils.getDisplayUrl(img.uri);
		}

		setTag(img);
		dispalyImage(p, mImg);
	}

	@Override
	public void beforeLoad(UploadImg img) {
		setTag(img);
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
		}
		mImg.setVisibility(VISIBLE);
		mFailed.setVisibility(GONE);
		mProgress.setVisibility(VISIBLE);

		// The gray tint marks the upload as in progress until afterLoad or setFailedVisible(false)
		// clears it.
		AppUtils.tintGray(mImg);

		dispalyImage(img.uri, mImg);
	}

	private void dispalyImage(String uri, ImageView iv) {
		// Avatar tiles use person-avatar options, all others default photo options.
		ImageLoader.getInstance().displayImage(uri, iv, mIsAvatar ? ImageOptionsFactory.personAvatarOptions() : ImageOptionsFactory.defaultPhotoOptions());
	}

	@Override
	public void afterLoad(String[] url, UploadImg img) {
		setTag(img);
		mImg.clearColorFilter();
		mProgress.setVisibility(GONE);
	}

	@Override
	public void onError(UploadImg img) {
		Logger.error("uploadError  ", img.uri);
		setTag(img);
		mFailed.setVisibility(VISIBLE);
		mProgress.setVisibility(GONE);
	}

	@Override
	public void onCancel(int taskId) {
		Logger.error("uploadCancel  ", "");
		// Drops the tag so the tile no longer refers to an image; the tint and the failure label
		// are left as they are.
		setTag(null);
		mProgress.setVisibility(GONE);
	}

	public boolean isAvatar() {
		return mIsAvatar;
	}

	public void setIsAvatar(boolean isAvatar) {
		this.mIsAvatar = isAvatar;
		// Also turns circular clipping on or off in the inner image view.
		mImg.setIsCircleEnable(isAvatar);
	}

	public void setImageSrc(int res) {
		this.mImageSrc = res;
		mImg.setImageResource(res);
	}

	public void resetGone() {
		// Reports -1 to the parent and restores the placeholder; the progress bar visibility is
		// not changed here.
		setVisibility(GONE);
		mImg.setVisibility(GONE);
		setTag(null);
		mImg.clearColorFilter();
		mFailed.setVisibility(GONE);
		mImg.setImageResource(mImageSrc);
	}

	/**
	 * Attaches img as the tag but shows the placeholder rather than loading img.
	 */
	public void resetVisible(UploadImg img) {
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
		}
		mImg.setVisibility(VISIBLE);
		setTag(img);
		mImg.clearColorFilter();
		mFailed.setVisibility(GONE);
		mImg.setImageResource(mImageSrc);
		mProgress.setVisibility(GONE);
	}

	public void setFailedVisible(boolean vis) {
		if (vis) {
			mFailed.setVisibility(VISIBLE);
			AppUtils.tintGray(mImg);
		} else {
			mImg.clearColorFilter();
			mFailed.setVisibility(GONE);
		}

	}

	public ImageView getImageView() {
		return mImg;
	}

	protected ProgressBar getProgressBar() {
		return mProgress;
	}

	@Override
	public void setVisibility(int visibility) {
		// Runs on every call, even when the visibility does not change, so callers compare with
		// getVisibility() first to keep the parent's count accurate. INVISIBLE also counts as -1.
		super.setVisibility(visibility);
		((UploadSelectionView) getParent()).refreshVisibleCount(visibility == View.VISIBLE ? 1 : -1);

	}

}
