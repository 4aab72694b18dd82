/*
 * Drives a fixed grid of ImageView slots plus an avatar view through picking, upload, preview and
 * removal. Each view's tag holds its UploadImg (null for an empty slot), and the tag's status
 * chooses the click action: null or 0 opens the picker, 1 previews, 2 offers retry or delete, 3
 * offers cancel. Picked photos become UploadImg objects posted to UploadResultHandler, which
 * passes them to UploadManager2, and progress comes back through the UploadListener callbacks,
 * which find their view by matching imgRes to a view id. setViews must run before grid clicks or
 * callbacks, and the activity must forward its results to onPickerResult.
 */
package com.raltator.jobnowchina.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.ImageOptionsFactory;
import com.raltator.jobnowchina.gallery.PhotoInfo;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.UploadImageDetailActivity;
import com.raltator.jobnowchina.ui.widget.CircularImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UploadGridController implements View.OnClickListener,
		com.raltator.jobnowchina.upload.UploadListener {

	/**
	 * Grid slots, parallel by index to statusViews and progressBars; GalleryPickCallback reads
	 * this array directly.
	 */
	ImageView[] imageViews;
	private TextView[] statusViews;
	private ProgressBar[] progressBars;
	private CircularImageView avatarView;
	private TextView avatarStatus;
	private ProgressBar avatarProgress;
	private ImageView avatarOverlay;
	private String avatarDefaultUrl;

	/**
	 * Weak so the controller does not keep the activity alive; every use calls get() and needs the
	 * activity to still exist.
	 */
	WeakReference<Activity> activityRef;
	/**
	 * Uploaded ids, stored by afterLoad at the index of their slot.
	 */
	List<String> photoUrls;
	/**
	 * Id of the last clicked view; the picker callbacks and ImageSaveTask compare it with
	 * R.id.avatar to choose the upload prefix and size.
	 */
	int currentImageId;
	/**
	 * Number of photos in the current picker result; reset to 1 on every picker result and raised
	 * when a multi-photo list arrives.
	 */
	int pickCount = 1;
	ArrayList<PhotoInfo> pickedPhotos;
	/**
	 * Created with the controller, so it runs on the looper of the thread that constructs it; each
	 * message hides the loading indicator and starts one upload.
	 */
	Handler handler = new UploadResultHandler(this);
	/**
	 * Kept after showPicker because onPickerResult calls handleResult on the same instance.
	 */
	private ImagePicker picker;

	public UploadGridController(Activity activity) {
		activityRef = new WeakReference<>(activity);
	}

	/**
	 * Drops the activity, empties the list-typed state and detaches click listeners so the views
	 * stop referring to this controller; imageViews becomes null, so afterwards countImages
	 * returns 0 and remainingSlots returns 1.
	 */
	public void release() {
		activityRef.clear();

		clearList(picker);
		clearList(statusViews);
		clearList(progressBars);
		clearList(photoUrls);

		clearList(avatarView);
		if (imageViews != null) {
			int size = imageViews.length;
			for (int i = 0; i < size; i++) {
				imageViews[i].setOnClickListener(null);
			}

			imageViews = null;
		}

		if (avatarView != null) {
			avatarView.setOnClickListener(null);
		}

	}

	/**
	 * Only ArrayList instances are cleared; null, any View and other types are left as they are,
	 * so photoUrls is emptied only when the caller passed an ArrayList.
	 */
	void clearList(Object obj) {
		if (obj == null) {
			return;
		}

		if (obj instanceof View) {
			return;
		}

		if (obj instanceof ArrayList) {
			ArrayList<?> list = (ArrayList<?>) obj;
			list.clear();
		}
	}

	/**
	 * The three arrays must have the same length and order, because each index names one slot
	 * across all of them.
	 */
	public void setViews(ImageView[] images, TextView[] imgStatus,
			ProgressBar[] progressBars, List<String> photoUrls) {
		this.imageViews = images;

		this.statusViews = imgStatus;
		this.progressBars = progressBars;
		this.photoUrls = photoUrls;
	}

	// ========== 上传结果回调 ===========

	@Override
	public void beforeLoad(UploadImg img) {
		if (img == null) {
			return;
		}

		// Shows the local file uri while the upload runs.
		String imgPath = img.uri;

		// Avatar and grid uploads are told apart by the imgRes id; an id that matches no grid view
		// is ignored.
		switch (img.imgRes) {
		case R.id.avatar:
			avatarView.setTag(img);
			AppUtils.tintGray(avatarView);
			ImageLoader.getInstance().displayImage(imgPath, avatarView,
					ImageOptionsFactory.defaultPhotoOptions());
			break;

		default:
			int size = imageViews.length;
			for (int i = 0; i < size; i++) {
				if (img.imgRes == imageViews[i].getId()) {
					// 把进行中的image放到image view里
					imageViews[i].setTag(img);
					imageViews[i].setVisibility(View.VISIBLE);
					statusViews[i].setVisibility(View.GONE);
					progressBars[i].setVisibility(View.VISIBLE);
					// The gray tint and the progress bar mark the slot as uploading until
					// afterLoad or onError changes it.
					AppUtils.tintGray(imageViews[i]);
					ImageLoader.getInstance().displayImage(imgPath,
							imageViews[i], ImageOptionsFactory.defaultPhotoOptions());
					break;
				}
			}
			break;
		}
	}

	@Override
	public void afterLoad(String[] ids, UploadImg img) {
		switch (img.imgRes) {
		case R.id.avatar:
			// ids[0] is the first id returned for the upload.
			avatarView.setUrl(ids[0]);
			avatarView.setTag(img);
			avatarView.clearColorFilter();
			break;
		default:
			int size = imageViews.length;
			for (int i = 0; i < size; i++) {
				if (img.imgRes == imageViews[i].getId()) {
					// Inserting at the slot index keeps photoUrls in grid order; when i is past
					// the list's end, e.g. slot 3 with one stored url, add throws and the id is
					// appended instead.
					try {
						photoUrls.add(i, ids[0]);
					} catch (Exception e) {
						photoUrls.add(ids[0]);
					}

					imageViews[i].setTag(img);
					imageViews[i].clearColorFilter();
					progressBars[i].setVisibility(View.GONE);
					break;
				}
			}
			break;
		}
	}

	@Override
	public void onError(UploadImg img) {
		switch (img.imgRes) {
		case R.id.avatar:
			avatarView.setTag(img);
			break;
		default:
			int size = imageViews.length;
			for (int i = 0; i < size; i++) {
				// A failed grid upload keeps its image and swaps the progress bar for the status
				// view; the tag is replaced so a later click acts on the failed UploadImg.
				if (img.imgRes == imageViews[i].getId()) {
					imageViews[i].setTag(img);
					statusViews[i].setVisibility(View.VISIBLE);
					progressBars[i].setVisibility(View.GONE);
					break;
				}
			}
			break;
		}
	}

	@Override
	public void onCancel(int imgRes) {
		switch (imgRes) {
		case R.id.avatar:
			avatarView.setTag(null);
			avatarView.setImageResource(R.drawable.icon_personal_avatar);
			ImageLoader.getInstance().displayImage(avatarDefaultUrl, avatarView,
					ImageOptionsFactory.defaultPhotoOptions());
			break;
		default:
			int size = imageViews.length;
			for (int i = 0; i < size; i++) {
				if (imgRes == imageViews[i].getId()) {
					imageViews[i].setTag(null);
					progressBars[i].setVisibility(View.GONE);
					// Clearing the tag leaves a gap, which refreshImages closes by moving the
					// remaining photos forward.
					refreshImages();
					break;
				}
			}
			break;
		}
	}

	// ========== 点击图片事件 ===========
	@Override
	public void onClick(View v) {
		// Recorded before dispatch because the picker callbacks and ImageSaveTask read it later to
		// choose avatar or grid handling.
		currentImageId = v.getId();
		onImageClicked(v);
	}

	/**
	 * Moves tagged slots to the front in their current order, then shows one add-photo slot and
	 * hides the rest. Example with 6 views tagged at 0, 2 and 4: those images move to views 0 to 2
	 * with imgRes rewritten to the new ids, view 3 becomes the add button, and views 4 and 5 are
	 * hidden.
	 */
	final void refreshImages() {
		List<UploadImg> images = new ArrayList<UploadImg>();
		for (int i = 0; i < imageViews.length; i++) {
			Object tag = imageViews[i].getTag();
			if (tag != null) {
				images.add((UploadImg) tag);
			}
		}

		int size = images.size();
		for (int i = 0; i < size; i++) {
			imageViews[i].setVisibility(View.VISIBLE);
			UploadImg img = images.get(i);
			img.imgRes = imageViews[i].getId();
			imageViews[i].setTag(img);
			String url = images.get(i).uri;
			// An image with no uri falls back to the url stored at the same index in photoUrls.
			if (TextUtils.isEmpty(url)) {
				url = photoUrls.get(i);
			}
			ImageLoader.getInstance().displayImage(url, imageViews[i],
					ImageOptionsFactory.defaultPhotoOptions());

			// Status 2 shows the status view with a gray tint, status 3 keeps the progress bar,
			// and any other status shows the plain image.
			if (img.status == 2) {
				statusViews[i].setVisibility(View.VISIBLE);
				statusViews[i].setTag(img);
				AppUtils.tintGray(imageViews[i]);
			} else {
				imageViews[i].clearColorFilter();
				statusViews[i].setVisibility(View.GONE);
			}
			progressBars[i].setVisibility(img.status == 3 ? View.VISIBLE : View.GONE);
		}

		// Skipped when every slot holds an image, so a full grid has no add button.
		if (size < imageViews.length) {
			imageViews[size].setVisibility(View.VISIBLE);
			imageViews[size].setTag(null);
			imageViews[size].clearColorFilter();
			statusViews[size].setVisibility(View.GONE);
			progressBars[size].setVisibility(View.GONE);
			imageViews[size].setImageResource(R.drawable.icon_add_pic);
		}

		if (size < imageViews.length - 1) {
			for (int i = size + 1; i < imageViews.length; i++) {
				imageViews[i].setVisibility(View.GONE);
				imageViews[i].setTag(null);
				imageViews[i].clearColorFilter();
				statusViews[i].setVisibility(View.GONE);
				progressBars[i].setVisibility(View.GONE);
				imageViews[i].setImageResource(R.drawable.icon_add_pic);
			}
		}
	}

	// ========== 处理点击事件 ===========

	void retryUpload(View item) {
		// Starts the upload of the item's UploadImg again; any exception, such as a missing or
		// mistyped tag, is swallowed.
		try {
			UploadImg img = (UploadImg) item.getTag();
			UploadManager2 manager = UploadManager2
					.getInstance(App.getInstance());
			manager.uploadPhoto2(img);
		} catch (Exception e) {

		}
	}

	/**
	 * Status 2 offers retry, plus delete for non-avatar items; any other status offers cancel
	 * only. The entry positions match the which values GridMenuListener checks, so delete is
	 * always at index 1.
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
						new GridDismissListener(this))
				.setItems(names, new GridMenuListener(this, status, item))
				.show();
	}

	private void onImageClicked(View v) {
		Object item = v.getTag();

		if (item == null || ((UploadImg) item).status == 0) {
			// 如果data没有数据,或者是加号,展示照片选择功能
			if (v.getId() == R.id.avatar) {
				showPicker(true);
			} else {
				showPicker(false);
			}
		} else if (((UploadImg) item).status == 1) {
			// 上传成功的展示图片
			if (v.getId() == R.id.avatar) {
				showPicker(true);
			} else {
				// Builds the preview list from successful, visible slots; pairing images.get(i)
				// with imageViews[i] relies on tagged slots being packed at the front, as
				// refreshImages leaves them.
				List<UploadImg> images = new ArrayList<UploadImg>();
				for (int i = 0; i < imageViews.length; i++) {
					Object tag = imageViews[i].getTag();
					if (tag != null) {
						images.add((UploadImg) tag);
					}
				}
				int size = images.size();
				List<String> urls = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					UploadImg img = images.get(i);
					if (img.status == 1 && imageViews[i].getVisibility() == View.VISIBLE) {
						urls.add(img.uri);
					}
				}
				// The clicked image's position in the preview list, or -1 when it is not in the
				// list.
				int index = urls.indexOf(((UploadImg)item).uri);
				Intent intent = new Intent(App.getInstance(),
						UploadImageDetailActivity.class);
				intent.putExtra("URLS", (ArrayList)urls);
				intent.putExtra("INDEX", index);
				// The detail screen's result comes back through onPickerResult, where result code
				// 6 with a URLS list removes those images.
				activityRef.get().startActivityForResult(intent, 0);
			}
		} else if (((UploadImg) item).status == 2) {
			// 上传失败显示失败信息
			showItemMenu(2, v);
		} else {
			// 正在上传显示正在上传信息，删除该上传任务
			showItemMenu(3, v);
		}
	}

	/**
	 * Creates a new picker each time; avatars are cropped to 200 by 200, and the selection limit
	 * is the number of free slots.
	 */
	private void showPicker(boolean isAvatar) {
		picker = new ImagePicker();
		if (isAvatar) {
			picker.setCropSize(200, 200);
		}
		picker.maxCount = remainingSlots();
		picker.showPickDialog(activityRef.get(), activityRef.get().getString(
				R.string.upload_image), activityRef.get().getString(
				R.string.pic_take), activityRef.get().getString(
				R.string.pic_pick));
	}

	/**
	 * Picker request codes reach handleResult whatever the result code; the detail screen's result
	 * code 6 is handled separately below.
	 */
	public void onPickerResult(int requestCode, int resultCode, Intent data) {
		boolean fromPicker = requestCode == ImagePicker.REQUEST_CROP
				|| requestCode == ImagePicker.REQUEST_GALLERY
				|| requestCode == ImagePicker.REQUEST_CAMERA;
		if (fromPicker) {
			try {
				// 收到多张图片则逐张上传
				pickedPhotos = null;
				pickCount = 1;
				// A result that has extras but no data uri carries a PhotoInfo list under "data",
				// and its size becomes pickCount, so three photos give three uploads.
				if (data != null && data.getData() == null) {
					pickedPhotos = (ArrayList<PhotoInfo>) data
							.getSerializableExtra("data");

					pickCount = pickedPhotos == null ? 1 : pickedPhotos
							.size();
				}
				// Must follow the pickedPhotos and pickCount updates, because GalleryPickCallback
				// reads them.
				picker.handleResult(requestCode, resultCode, data,
						new GalleryPickCallback(this, requestCode));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Result code 6 carries a URLS list; slots whose uri is in it are cleared, and the grid is
		// repacked.
		if (resultCode == 6) {
			List<String> urls = (List<String>) data
					.getSerializableExtra("URLS");
			for (int i = 0; i < imageViews.length; i++) {
				Object itemData = imageViews[i].getTag();
				if (itemData != null) {
					if (urls.contains(((UploadImg) itemData).uri)) {
						imageViews[i].setTag(null);
					}
				}
			}
			refreshImages();
		}
	}

	/**
	 * Joins paths[0] of each successful, visible image with commas, e.g. "a,b" for two images, and
	 * returns an empty string when none qualify; it uses the same index pairing as the preview
	 * list.
	 */
	public String getPhotoPaths() {
		List<UploadImg> images = new ArrayList<UploadImg>();
		for (int i = 0; i < imageViews.length; i++) {
			Object tag = imageViews[i].getTag();
			if (tag != null) {
				images.add((UploadImg) tag);
			}
		}
		int size = images.size();
		String paths = "";
		for (int i = 0; i < size; i++) {
			UploadImg img = images.get(i);
			if (img.status == 1 && imageViews[i].getVisibility() == View.VISIBLE) {
				paths += img.paths[0];
				paths += ",";
			}
		}

		if (paths.length() > 0) {
			paths = paths.substring(0, paths.length() - 1);
		}

		return paths;
	}

	/**
	 * Counts slots holding a tag, including uploading and failed ones; returns 0 when no grid is
	 * set.
	 */
	public int countImages() {
		int count = 0;
		if (imageViews != null) {
			for (int i = 0; i < imageViews.length; i++) {
				if (imageViews[i].getTag() != null) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * With 6 slots and 2 tagged this returns 4; without a grid it returns 1, for the avatar.
	 */
	public int remainingSlots() {
		return imageViews != null ? (imageViews.length - countImages()) : 1;
	}

	/**
	 * Returns 2 when avatarView is set, otherwise 1.
	 */
	private int avatarCount() {
		int count = avatarView != null ? 1 : 0;
		count++;
		return count;
	}

	/**
	 * Builds an uploading UploadImg for the file at path, aimed at the last clicked view, and
	 * posts it to the handler; it shows the loading indicator first, and the handler hides it
	 * before starting the upload.
	 */
	private class ImageSaveTask implements Runnable {

		Bitmap bitmap;
		String path;

		public ImageSaveTask(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			toggleLoading(true);
			String prefix;
			int width = 0;
			try {
				if (currentImageId == R.id.avatar) {
					prefix = "user_avatar/";
				} else {
					width = (DisplayUtils.getScreenSize(activityRef.get())[0] - DisplayUtils
							.dip2px(10.0F) * 7) / 6;
					prefix = "user_pic/";
				}
				UploadImg img = new UploadImg();
				img.file = new File(path);
				img.prefix = prefix;
				img.width = width;
				img.height = width;
				img.format = path;
				img.imgRes = currentImageId;
				Uri imageUri = Uri.fromFile(img.file);
				img.uri = imageUri.toString();
				img.status = 3;
				// 往handler里发一个消息,触发上传
				handler.obtainMessage(0, img)
						.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * On the main thread the activity is called directly; on any other thread a LoadingToggleTask
	 * is posted. Both paths cast the activity to BaseActivity.
	 */
	void toggleLoading(boolean show) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (show) {
				((BaseActivity) activityRef.get())
						.showLoading("读取图片信息,请稍等...");
			} else {
				((BaseActivity) activityRef.get()).hideLoading();
			}
		} else {
			activityRef.get().runOnUiThread(new LoadingToggleTask(this, show));
		}
	}
}
