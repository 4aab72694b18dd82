/*
 * Turns one ImagePicker result for an UploadGridController into one upload message per picked
 * photo, posting each UploadImg to the owner's handler, then reveals the next empty slot. It reads
 * the owner's pickedPhotos and pickCount, which onPickerResult sets just before the picker runs,
 * and it targets consecutive slots after the ones already tagged.
 */
package com.raltator.jobnowchina.upload;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.model.UploadImg;

import java.io.File;

class GalleryPickCallback implements ImagePicker.ImagePickListener {

	final UploadGridController owner;
	final int requestType;

	GalleryPickCallback(UploadGridController owner, int requestCode) {
		this.owner = owner;
		this.requestType = requestCode;
	}

	@Override
	public void onImagePicked(Bitmap imageBitmap, String path) {
		String prefix;
		int width;
		// Without a multi-photo list or without a grid, the picker's own path is used for the
		// upload.
		boolean isAvatar = owner.pickedPhotos == null
				|| owner.imageViews == null;
		int imageCount = owner.countImages();
		for (int i = 0; i < owner.pickCount; i++) {
			if (owner.currentImageId == R.id.avatar) {
				prefix = "user_avatar/";
				width = 0;
			} else {
				// Grid thumbnails are square: the screen width minus seven 10dp gaps, split six
				// ways; if dip2px(10) gives 30 on a 1080-pixel screen, (1080 - 210) / 6 = 145.
				width = (DisplayUtils.getScreenSize(owner.activityRef.get())[0] - DisplayUtils
						.dip2px(10.0F) * 7) / 6;
				prefix = "user_pic/";
			}
			// 往handler里发一个消息,触发上传
			UploadImg img = new UploadImg();
			img.file = new File(isAvatar ? path : owner.pickedPhotos.get(i)
					.getPhotoPath());
			img.prefix = prefix;
			img.width = width;
			img.height = width;
			img.format = path;
			// With 2 slots already tagged and 3 photos picked, the uploads target views 2, 3 and
			// 4.
			img.imgRes = isAvatar ? owner.currentImageId
					: owner.imageViews[imageCount + i].getId();
			Uri imageUri = Uri.fromFile(img.file);
			img.uri = imageUri.toString();
			img.status = 3;
			owner.handler.obtainMessage(0, img).sendToTarget();
		}

		// 如果是拍照的话，下一张照片的按钮要变成可以点
		if ((!isAvatar || requestType == ImagePicker.REQUEST_CAMERA)
				&& owner.imageViews != null
				&& owner.imageViews.length != owner.countImages()
						+ owner.pickCount) {
			owner.imageViews[owner.countImages() + owner.pickCount]
					.setVisibility(View.VISIBLE);
		}
	}
}
