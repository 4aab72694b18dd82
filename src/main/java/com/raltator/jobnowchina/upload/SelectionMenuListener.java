/*
 * Handles the item menu built by UploadSelectionController.showItemMenu: entry 0 retries a failed
 * upload or cancels one still in progress, and entry 1 deletes a failed non-avatar photo; each
 * removal goes through owner.removeItem followed by refeshPhoto so the view redraws.
 */
package com.raltator.jobnowchina.upload;

import android.content.DialogInterface;
import android.view.View;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.model.UploadImg;

class SelectionMenuListener implements DialogInterface.OnClickListener {

	final UploadSelectionController owner;
	final int actionType;
	final View item;

	SelectionMenuListener(UploadSelectionController owner, int status,
			View item) {
		this.owner = owner;
		this.actionType = status;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			if (actionType == 2) {
				// 重新上传
				owner.retryUpload(item);
			} else {
				// 取消上传
				if (((UploadImg) item.getTag()).status == 3) {
					UploadManager2.getInstance(App.getInstance()).cancelUpload(
							(UploadImg) item.getTag());
					owner.removeItem(item);
					owner.selectionView.refeshPhoto();
				}
			}
		} else if (which == 1) {
			// 删除上传失败的头像或者照片
			item.setTag(null);
			owner.removeItem(item);
			owner.selectionView.refeshPhoto();
		}
	}
}
