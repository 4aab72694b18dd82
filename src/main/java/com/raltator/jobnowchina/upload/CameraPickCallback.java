/*
 * Receives a photo path from ImagePicker for an UploadSelectionController, wraps it in an
 * UploadImg marked as uploading (status 3), and hands it to UploadManager2 with the UploadItemView
 * child it should report into; the owner's imageCount chooses that child and advances after each
 * photo.
 */
package com.raltator.jobnowchina.upload;

import android.graphics.Bitmap;
import android.net.Uri;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.ui.widget.UploadItemView;

import java.io.File;

class CameraPickCallback implements ImagePicker.ImagePickListener {

	final UploadSelectionController owner;
	final boolean isAvatar;

	CameraPickCallback(UploadSelectionController owner, boolean isAvatar) {
		this.owner = owner;
		this.isAvatar = isAvatar;
	}

	@Override
	public void onImagePicked(Bitmap imageBitmap, String path) {
		String prefix = isAvatar ? "user_avatar/" : "user_pic/";
		UploadImg img = new UploadImg();
		img.file = new File(path);
		img.prefix = prefix;
		Uri imageUri = Uri.fromFile(img.file);
		img.uri = imageUri.toString();
		img.status = 3;

		// 找要上传到的image view
		int index = 0;
		if (!this.isAvatar) {
			index = owner.imageCount;
		}

		owner.imageCount++;

		UploadManager2 manager = UploadManager2.getInstance(App.getInstance());
		manager.uploadPhotoWithListener(img,
				(UploadItemView) owner.selectionView.getChildAt(index));
	}
}
