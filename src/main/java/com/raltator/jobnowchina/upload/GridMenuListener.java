/*
 * Handles the grid item menu built by UploadGridController.showItemMenu: entry 0 retries a failed
 * upload or cancels one in progress, and entry 1, offered only for failed non-avatar photos, drops
 * the photo and repacks the grid.
 */
package com.raltator.jobnowchina.upload;

import android.content.DialogInterface;
import android.view.View;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.model.UploadImg;

class GridMenuListener implements DialogInterface.OnClickListener {

	final UploadGridController owner;
	final int statusType;
	final View item;

	GridMenuListener(UploadGridController owner, int statusType, View item) {
		this.owner = owner;
		this.statusType = statusType;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			if (statusType == 2) {
				// 重新上传
				owner.retryUpload(item);
			} else {
				// 取消上传
				if (((UploadImg) item.getTag()).status == 3) {
					UploadManager2.getInstance(App.getInstance()).cancelUpload(
							(UploadImg) item.getTag());
				}
			}
		} else if (which == 1) {
			// 删除上传失败的头像或者照片
			owner.photoUrls.remove(item.getTag().toString());
			// Clearing the tag frees the slot, so refreshImages moves the remaining photos
			// forward.
			item.setTag(null);
			owner.refreshImages();
		}
	}
}
