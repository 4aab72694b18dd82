/*
 * Drives an UploadSelectionView whose UploadItemView children each carry an UploadImg tag, with
 * the same status rules as the grid controller: null or 0 opens the picker, 1 previews, 2 offers
 * retry or delete, 3 offers cancel. bindSelectionView must be called first, since it routes every
 * child click here. Picker results go through CameraPickCallback, which uploads each photo into
 * the child chosen by imageCount, and the detail screen's result removes the items it lists.
 */
package com.raltator.jobnowchina.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.ui.activity.common.UploadImageDetailActivity;
import com.raltator.jobnowchina.ui.widget.UploadItemView;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UploadSelectionController implements View.OnClickListener {

	UploadSelectionView selectionView;
	/**
	 * Child index for the next non-avatar photo; onPickerResult resets it from the view before
	 * each picker result, and CameraPickCallback advances it.
	 */
	int imageCount = 1;
	private ImagePicker picker;
	/**
	 * Weak so this controller does not keep the activity alive; the activity must still exist when
	 * a click or picker result arrives.
	 */
	private WeakReference<Activity> activityRef;

	public UploadSelectionController(Activity activity) {
		activityRef = new WeakReference<>(activity);
	}

	public void bindSelectionView(UploadSelectionView selectionView) {
		this.selectionView = selectionView;
		this.selectionView.setChildOnclickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from other view types are ignored.
		if (v instanceof UploadItemView) {
			onItemClicked((UploadItemView) v);
		}
	}

	private void onItemClicked(final UploadItemView item) {
		activityRef.get().getWindow().getDecorView()
				.setTag(selectionView.getId());
		Object itemData = item.getTag();

		if (itemData == null || ((UploadImg) itemData).status == 0) {
			// 如果data没有数据,或者是加号,展示照片选择功能
			if (item.isAvatar()) {
				showPicker(true);
			} else {
				showPicker(false);
			}
		} else if (((UploadImg) itemData).status == 1) {
			// 上传成功的展示图片
			if (item.isAvatar()) {
				showPicker(true);
			} else {
				// The view supplies the list of valid uris, so the index lookup gives -1 if the
				// clicked uri is not among them.
				List<String> urls = selectionView.getValidPhotoUris();
				int index = urls.indexOf(((UploadImg)itemData).uri);
				Intent intent = new Intent(App.getInstance(),
						UploadImageDetailActivity.class);
				intent.putExtra("URLS", (ArrayList)urls);
				intent.putExtra("INDEX", index);
				activityRef.get().startActivityForResult(intent, 0);
			}
		} else if (((UploadImg) itemData).status == 2) {
			// 上传失败显示失败信息
			showItemMenu(2, item);
		} else {
			// 正在上传显示正在上传信息，删除该上传任务
			showItemMenu(3, item);
		}
	}

	/**
	 * Creates a new picker each time; avatars are cropped to 200 by 200, and the limit comes from
	 * getLeftNumber.
	 */
	private void showPicker(boolean avatar) {
		picker = new ImagePicker();
		if (avatar) {
			picker.setCropSize(200, 200);
		}
		picker.maxCount = this.selectionView.getLeftNumber();
		picker.showPickDialog(activityRef.get(), activityRef.get().getString(
				R.string.upload_image), activityRef.get().getString(
				R.string.pic_take), activityRef.get().getString(
				R.string.pic_pick));
	}

	/**
	 * Status 2 offers retry, plus delete for non-avatar items; other statuses offer cancel only.
	 * The entry positions match the which values SelectionMenuListener checks.
	 */
	private void showItemMenu(int status, final View item) {
		String[] names;
		if (status == 2) {
			if (item.getId() == R.id.avatar) {
				names = new String[1];
				names[0] = activityRef.get().getString(R.string.upload_again);
			} else {
				names = new String[2];
				names[0] = activityRef.get().getString(R.string.upload_again);
				names[1] = activityRef.get().getString(R.string.delete);
			}
		} else {
			names = new String[1];
			names[0] = activityRef.get().getString(R.string.upload_cancel);
		}
		new AlertDialog.Builder(activityRef.get()).setTitle("")
				.setNegativeButton(R.string.cancel,
						new SelectionDismissListener(this))
				.setItems(names, new SelectionMenuListener(this, status, item))
				.show();
	}

	/**
	 * Uploads the item's UploadImg again, reporting into the same item view; a missing tag or a
	 * non-UploadItemView item throws and is swallowed.
	 */
	void retryUpload(View item) {
		try {
			UploadImg img = (UploadImg) item.getTag();
			UploadManager2 manager = UploadManager2
					.getInstance(App.getInstance());
			manager.uploadPhotoWithListener(img, (UploadItemView) item);
		} catch (Exception e) {

		}
	}

	/**
	 * Handles the detail screen's result code 6 and successful picker results; anything else is
	 * ignored.
	 */
	public void onPickerResult(int requestCode, int resultCode, Intent data) {
		boolean reLoadPhoto = false;
		if (resultCode == 6) {
			reLoadPhoto = true;
		}
		boolean fromPicker = requestCode == ImagePicker.REQUEST_GALLERY
				|| requestCode == ImagePicker.REQUEST_CAMERA
				|| requestCode == ImagePicker.REQUEST_CROP;
		// Picker results count only with RESULT_OK, so a cancelled pick does nothing.
		fromPicker = fromPicker && resultCode == Activity.RESULT_OK;
		// 如果是从gallery中选择,或者是照相,或者是裁剪
		if (reLoadPhoto || fromPicker) {
			if (fromPicker) {
				try {
					// Child 0 decides whether this view picks an avatar.
					boolean avatar = ((UploadItemView) selectionView
							.getChildAt(0)).isAvatar();
					// Must come before handleResult, because CameraPickCallback uses imageCount as
					// the child index for the new photo.
					imageCount = selectionView.getExistImageNumber();
					picker.handleResult(requestCode, resultCode, data,
							new CameraPickCallback(this, avatar));
					// For photos, or for camera shots, the child at imageCount is reset to visible
					// unless imageCount equals the child count.
					if ((!avatar || requestCode == ImagePicker.REQUEST_CAMERA)
							&& selectionView.getChildCount() != imageCount) {
						((UploadItemView) selectionView.getChildAt(imageCount))
								.resetVisible(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (reLoadPhoto) {
				List<String> urls = (List<String>) data
						.getSerializableExtra("URLS");
				int size = selectionView.getChildCount();
				for (int i = 0; i < size; i++) {
					View item = selectionView.getChildAt(i);
					Object itemData = item.getTag();
					if (itemData != null) {
						if (urls.contains(((UploadImg) itemData).uri)) {
							item.setTag(null);
							removeItem(item);
							// removeItem shifts later children down by one, so the same index is
							// checked again; e.g. removing child 1 moves the old child 2 to index
							// 1.
							i--;
						}
					}
				}
				selectionView.refeshPhoto();
			}
		}
	}

	/**
	 * The list comes from the view's own valid photo urls.
	 */
	public List<String> getPhotoUrls() {
		return selectionView.getValidPhotoUrls();
	}

	public void cancelUploads() {
		UploadManager2.getInstance(App.getInstance()).cancelAllUploads();
	}
	
	/**
	 * Removes the child and then calls addItem(false) on the view; callers follow with refeshPhoto
	 * to redraw.
	 */
	final void removeItem(View item) {
		selectionView.removeView(item);
		selectionView.addItem(false);
	}
}
