/*
 * Shows the device's images in a three-column grid, lets the user tick some or shoot one with the
 * camera, and returns the picks as the activity result. onCreate reads config and filter from the
 * intent and sizes cells from the screen width. It then fills the shared photos list through
 * loadPhotos, which tries MediaStore first and a capped folder scan when that finds nothing, and
 * re-ticks a saved selection. Clicks edit the selected list, which the adapter reads to draw
 * checks and masks. finishWithResult copies that list into the result and, when a request code
 * extra is present, also hands it to GalleryManager. A camera capture keeps its target file in
 * cameraFile across the round trip to the camera app.
 */
package com.raltator.jobnowchina.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.ActionTitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The multi-image gallery: a grid of the device's images (newest first, from MediaStore, or
 * from the DCIM and Pictures folders when there is no media provider), optionally led by a
 * camera cell. The user ticks up to maxCount images and presses the title bar's done button;
 * the result is RESULT_OK with getData() == null and the extra "data" = ArrayList&lt;PhotoInfo&gt;
 * in the order they were ticked. With maxCount 1 a tap picks at once. A photo taken with the
 * camera cell is returned together with the images already ticked.
 */
public class GalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_CONFIG = "gallery_config";
	public static final String EXTRA_FILTER = "gallery_filter";
	/** Set by GalleryManager.open: the request code its callback is told. */
	public static final String EXTRA_REQUEST_CODE = "gallery_request_code";
	/** The result's extra, read by UploadGridController and ImagePicker. */
	public static final String EXTRA_DATA = "data";

	/**
	 * Bundle keys for the ticked paths and the pending camera file, written in onSaveInstanceState
	 * and read back in restoreSelection.
	 */
	private static final String STATE_SELECTED = "gallery_selected";
	private static final String STATE_CAMERA_FILE = "gallery_camera_file";
	private static final int REQUEST_TAKE_PHOTO = 0x6a1;
	private static final int NUM_COLUMNS = 3;
	/** Scanned folders without a media provider: at most this deep and this many images. */
	private static final int SCAN_DEPTH = 4;
	private static final int SCAN_LIMIT = 5000;

	private GalleryConfig config;
	private GalleryFilter filter;
	/**
	 * Grid contents, with the camera cell at index 0 when shown; positions here are the adapter
	 * positions that onItemClick receives.
	 */
	private final List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
	/**
	 * Ticked photos in tick order. The entries are the same objects as in photos, and PhotoInfo
	 * keeps Object's equals, so contains and remove match by identity.
	 */
	private final ArrayList<PhotoInfo> selected = new ArrayList<PhotoInfo>();
	private PhotoAdapter adapter;
	private GridView gridView;
	private TextView emptyView;
	/**
	 * Target file of a running camera capture; it is saved in the instance state so a recreated
	 * activity can still find the photo.
	 */
	private File cameraFile;
	/**
	 * Side length of a grid cell in pixels, computed in onCreate.
	 */
	private int cellSize;
	private DisplayImageOptions imageOptions;

	/**
	 * The intent that opens the gallery; null config or filter mean the defaults.
	 */
	public static Intent createIntent(Context context, GalleryConfig config, GalleryFilter filter) {
		Intent intent = new Intent(context, GalleryActivity.class);
		if (config != null) {
			intent.putExtra(EXTRA_CONFIG, config);
		}
		if (filter != null) {
			intent.putExtra(EXTRA_FILTER, filter);
		}
		return intent;
	}

	/**
	 * A new file for a camera photo: DCIM/Camera/IMG_yyyyMMdd_HHmmss.jpg on shared storage, so
	 * the photo stays in the user's album, or the app's own pictures folder when shared storage
	 * cannot be written.
	 */
	public static File newCameraFile(Context context) {
		// Locale.US keeps the digits ASCII whatever the device language; the name carries the time
		// to the second.
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
				+ ".jpg";
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera");
		// The DCIM/Camera folder is used only when it exists or can be created, and is writable.
		// Otherwise the app's external pictures folder is used, and when that is unavailable, a
		// Pictures folder under internal files.
		if (!(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
			dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
				dir = new File(context.getFilesDir(), "Pictures");
				dir.mkdirs();
			}
		}
		File f = new File(dir, name);
		// Two shots in the same second would share a name, so a counter is added: IMG_x.jpg, then
		// IMG_x_1.jpg, IMG_x_2.jpg, until a free name is found.
		for (int i = 1; f.exists(); i++) {
			f = new File(dir, name.replace(".jpg", "_" + i + ".jpg"));
		}
		return f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity);

		Intent intent = getIntent();
		Object c = intent.getSerializableExtra(EXTRA_CONFIG);
		// A missing or wrongly typed extra gives the default config: up to nine images, no camera
		// cell.
		config = c instanceof GalleryConfig ? (GalleryConfig) c : new GalleryConfig.Builder().build();
		Object f = intent.getSerializableExtra(EXTRA_FILTER);
		// Default filter: GIFs hidden, PNGs shown, the same default GalleryBuilder uses.
		filter = f instanceof GalleryFilter ? (GalleryFilter) f : new GalleryFilter(false, true);

		int spacing = getResources().getDimensionPixelSize(R.dimen.gallery_spacing);
		// Cells share the width left after the gaps between three columns. For example, a 1080 px
		// screen with 4 px spacing gives (1080 - 8) / 3 = 357 px.
		cellSize = (getResources().getDisplayMetrics().widthPixels - spacing * (NUM_COLUMNS - 1))
				/ NUM_COLUMNS;
		// Decoding EXACTLY to the target size in RGB_565, with EXIF rotation applied, keeps
		// thumbnails small in memory and upright.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		gridView = (GridView) findViewById(R.id.gallery_grid);
		emptyView = (TextView) findViewById(R.id.gallery_empty);

		setTitle(getString(R.string.gallery_title));
		// Photos must be loaded before restoreSelection, because it can only re-tick photos
		// already in the list.
		loadPhotos();

		if (savedInstanceState != null) {
			restoreSelection(savedInstanceState);
		}

		// The adapter wraps this same list object, so later changes to photos need only
		// notifyDataSetChanged.
		adapter = new PhotoAdapter(this, photos);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		updateViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paths are saved rather than objects; restoreSelection maps them back onto the freshly
		// loaded list.
		ArrayList<String> paths = new ArrayList<String>();
		for (PhotoInfo p : selected) {
			paths.add(p.getPhotoPath());
		}
		outState.putStringArrayList(STATE_SELECTED, paths);
		if (cameraFile != null) {
			outState.putString(STATE_CAMERA_FILE, cameraFile.getPath());
		}
	}

	private void restoreSelection(Bundle state) {
		ArrayList<String> paths = state.getStringArrayList(STATE_SELECTED);
		if (paths != null) {
			// Each saved path re-ticks the first photo with that path, keeping tick order. Paths
			// no longer found are dropped.
			for (String path : paths) {
				for (PhotoInfo p : photos) {
					if (p.getPhotoPath() != null && p.getPhotoPath().equals(path)) {
						selected.add(p);
						break;
					}
				}
			}
		}
		String camera = state.getString(STATE_CAMERA_FILE);
		if (camera != null) {
			// Restores the pending capture target so onActivityResult can still find the photo
			// after recreation.
			cameraFile = new File(camera);
		}
	}

	// ========== loading ===========

	/**
	 * Fills photos: the camera cell first when asked for, then the images, newest first.
	 */
	private void loadPhotos() {
		// Clearing first means a repeated call rebuilds the list instead of appending to it.
		photos.clear();
		if (config.isShowCamera()) {
			photos.add(new CameraCell());
		}
		List<PhotoInfo> found = queryMediaStore();
		// Any empty MediaStore result starts the folder scan, whether it came from no provider, no
		// permission or simply no images.
		if (found.isEmpty()) {
			found = scanFolders();
		}
		photos.addAll(found);
	}

	private List<PhotoInfo> queryMediaStore() {
		List<PhotoInfo> list = new ArrayList<PhotoInfo>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.MIME_TYPE };
		Cursor cursor = null;
		try {
			// Sorted newest-added first. The query has no selection, so the filter is applied row
			// by row.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor == null) {
				return list;
			}
			int idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int dataCol = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int typeCol = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
			while (cursor.moveToNext()) {
				// getColumnIndex gives -1 for an absent column, so each read is guarded. Rows
				// without a path are skipped because the grid loads images by file path.
				String path = dataCol < 0 ? null : cursor.getString(dataCol);
				if (path == null || path.length() == 0) {
					continue;
				}
				String type = typeCol < 0 ? null : cursor.getString(typeCol);
				if (!filter.accept(type, path)) {
					continue;
				}
				// The id stays -1 when there is no _ID column, the same value PhotoInfo uses for
				// unknown.
				long id = idCol < 0 ? -1 : cursor.getLong(idCol);
				list.add(new PhotoInfo(id, path));
			}
		} catch (Exception e) {
			// no media provider or no permission: the folders are scanned instead
			e.printStackTrace();
		} finally {
			// The cursor is closed whether the loop ends normally or through the exception above.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private List<PhotoInfo> scanFolders() {
		List<File> files = new ArrayList<File>();
		// Collects absolute paths already taken, so no file is listed twice.
		Set<String> seen = new HashSet<String>();
		File[] roots = { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) };
		for (File root : roots) {
			scan(root, 0, files, seen);
		}
		// Orders by newest modification first, and equal times by path, so the order is
		// repeatable. Comparing the sign of the long difference avoids the overflow a cast to int
		// could cause.
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : d < 0 ? -1 : a.getPath().compareTo(b.getPath());
			}
		});
		List<PhotoInfo> list = new ArrayList<PhotoInfo>();
		for (File file : files) {
			// Scanned files have no MediaStore id, hence -1.
			list.add(new PhotoInfo(-1, file.getAbsolutePath()));
		}
		return list;
	}

	private void scan(File dir, int depth, List<File> out, Set<String> seen) {
		// Recursion stops more than SCAN_DEPTH levels below a root (roots are depth 0) or once
		// SCAN_LIMIT files are collected, which bounds the work on large storage.
		if (dir == null || depth > SCAN_DEPTH || out.size() >= SCAN_LIMIT) {
			return;
		}
		File[] children = dir.listFiles();
		// listFiles gives null for a folder that cannot be read; such a folder is skipped.
		if (children == null) {
			return;
		}
		// Sorting the entries makes it repeatable which files fit under the limit; the final order
		// is set later by date.
		Arrays.sort(children);
		for (File child : children) {
			// Checked again for each entry, because a recursive call may have filled the list.
			if (out.size() >= SCAN_LIMIT) {
				return;
			}
			// Hidden files and folders, whose names start with a dot, are skipped.
			if (child.getName().startsWith(".")) {
				continue;
			}
			if (child.isDirectory()) {
				scan(child, depth + 1, out, seen);
			} else if (isImageName(child.getName()) && filter.accept(null, child.getName())
					&& child.length() > 0 && seen.add(child.getAbsolutePath())) {
				// A file is kept only if it has an image extension, passes the filter by name
				// alone (no MIME type is known here), is not empty, and was not seen before.
				// seen.add both tests and records the path.
				out.add(child);
			}
		}
	}

	private static boolean isImageName(String name) {
		// Lower-casing with Locale.US keeps the extension test independent of the device language.
		String n = name.toLowerCase(Locale.US);
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")
				|| n.endsWith(".gif") || n.endsWith(".webp") || n.endsWith(".bmp");
	}

	// ========== picking ===========

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoInfo photo = photos.get(position);
		// The camera cell starts a capture instead of toggling a tick.
		if (photo instanceof CameraCell) {
			takePhoto();
			return;
		}
		// Single-pick mode returns at once with just this photo.
		if (config.getMaxCount() == 1) {
			selected.clear();
			selected.add(photo);
			finishWithResult();
			return;
		}
		// Tapping a ticked photo unticks it. A new tick beyond maxCount is refused with a toast
		// and changes nothing.
		if (selected.contains(photo)) {
			selected.remove(photo);
		} else if (selected.size() >= config.getMaxCount()) {
			toast(getString(R.string.gallery_max_tip, config.getMaxCount()));
			return;
		} else {
			selected.add(photo);
		}
		// Redraws checks and masks and updates the done button's count.
		adapter.notifyDataSetChanged();
		updateViews();
	}

	/** The title bar's done button. */
	@Override
	public void onRightButtonPressed() {
		// A done press with nothing ticked has no effect, which matches the disabled button.
		if (!selected.isEmpty()) {
			finishWithResult();
		}
	}

	@Override
	public void onBackPressed() {
		// Only a gallery opened through GalleryManager carries the request code, so only then is
		// its pending callback dropped.
		if (getIntent().hasExtra(EXTRA_REQUEST_CODE)) {
			GalleryManager.forget();
		}
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	private void takePhoto() {
		// The new photo is added to the selection, so a full selection blocks the camera.
		if (selected.size() >= config.getMaxCount()) {
			toast(getString(R.string.gallery_max_tip, config.getMaxCount()));
			return;
		}
		cameraFile = newCameraFile(this);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		try {
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
			// Without a camera app the target is dropped, so no result is later looked for in it.
			cameraFile = null;
			toast(R.string.gallery_no_camera);
		} catch (RuntimeException e) {
			// the file Uri was refused (no media provider to convert it): the camera then
			// returns its small picture in the "data" extra
			cameraFile = null;
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
			} catch (RuntimeException e2) {
				toast(R.string.gallery_no_camera);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_TAKE_PHOTO) {
			return;
		}
		// The target is taken and cleared before any return, so each capture result is handled
		// only once.
		File file = cameraFile;
		cameraFile = null;
		if (resultCode != Activity.RESULT_OK) {
			// A cancelled capture can leave an empty file behind; only such an empty file is
			// deleted, never one with content.
			if (file != null && file.isFile() && file.length() == 0) {
				file.delete();
			}
			return;
		}
		// When no file was written, either because there was no target or because the camera
		// ignored EXTRA_OUTPUT, the bitmap in the result extras is used instead. Without that
		// bitmap the method ends quietly.
		if (file == null || !file.isFile() || file.length() == 0) {
			file = savePicture(data, file);
			if (file == null) {
				return;
			}
		}
		// let the album see the new photo
		Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.setData(Uri.fromFile(file));
		sendBroadcast(scan);

		// The new photo joins the ticked ones, and the gallery closes at once with all of them.
		selected.add(new PhotoInfo(-1, file.getAbsolutePath()));
		finishWithResult();
	}

	/**
	 * The small picture a camera returns in the "data" extra when it did not write the output
	 * file, saved as a JPEG (into target, or a new album file); null without one.
	 */
	private File savePicture(Intent data, File target) {
		Bundle extras = data == null ? null : data.getExtras();
		Object picture = extras == null ? null : extras.get("data");
		if (!(picture instanceof Bitmap)) {
			return null;
		}
		// Reuses the planned target when there is one, so the file the camera left empty gets
		// filled.
		File file = target != null ? target : newCameraFile(this);
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// Saves as JPEG at quality 90; a failed compress falls through to return null.
			if (((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 90, os)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		return null;
	}

	private void finishWithResult() {
		// A copy, so the result and the callback are not affected by later changes to selected.
		ArrayList<PhotoInfo> result = new ArrayList<PhotoInfo>(selected);
		Intent data = new Intent();
		data.putExtra(EXTRA_DATA, result);
		// MIN_VALUE marks the extra as absent, since any other int could be a real request code.
		int requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, Integer.MIN_VALUE);
		if (requestCode != Integer.MIN_VALUE) {
			// The callback runs before setResult and finish, so it hears of the pick before the
			// opener's onActivityResult does.
			GalleryManager.deliver(requestCode, result);
		}
		setResult(Activity.RESULT_OK, data);
		finish();
		overrideExitTransition();
	}

	private void updateViews() {
		int count = 0;
		// The camera cell is not counted, so the empty message shows when no image was found even
		// while the cell is present.
		for (PhotoInfo p : photos) {
			if (!(p instanceof CameraCell)) {
				count++;
			}
		}
		emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);

		ActionTitleBar bar = getTitleBar();
		if (bar != null) {
			// Multi-pick shows a done button with the count and the limit, enabled only while
			// something is ticked. Single-pick hides the button, since a tap already finishes.
			if (config.getMaxCount() > 1) {
				bar.setRightButtonText(getString(R.string.gallery_done, selected.size(),
						config.getMaxCount()));
				bar.getRightTextButton().setEnabled(!selected.isEmpty());
			} else {
				bar.getRightTextButton().setVisibility(View.GONE);
			}
		}
	}

	/** The images picked so far, in the order they were ticked. */
	public List<PhotoInfo> getSelectedPhotos() {
		// A read-only view of the live list, so it reflects later ticks.
		return Collections.unmodifiableList(selected);
	}

	// ========== grid ===========

	/** The camera cell's place holder in the list. */
	private static class CameraCell extends PhotoInfo {
		private static final long serialVersionUID = 1L;
	}

	static class Holder extends BaseHolderAdapter.ViewHolder {
		final ImageView image;
		final View mask;
		final CheckBox check;
		final TextView label;

		Holder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.gallery_item_image);
			mask = itemView.findViewById(R.id.gallery_item_mask);
			check = (CheckBox) itemView.findViewById(R.id.gallery_item_check);
			label = (TextView) itemView.findViewById(R.id.gallery_item_label);
		}
	}

	private class PhotoAdapter extends BaseHolderAdapter<Holder, PhotoInfo> {

		PhotoAdapter(Context context, List<PhotoInfo> data) {
			super(context, data);
		}

		@Override
		public Holder createViewHolder(ViewGroup parent, int viewType) {
			View v = inflateView(R.layout.gallery_item, parent);
			// A fixed height equal to the computed width share keeps cells square, since the
			// GridView sets only the width.
			v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					cellSize));
			return new Holder(v);
		}

		@Override
		public void bindViewHolder(Holder holder, int position) {
			PhotoInfo photo = getItem(position);
			if (photo instanceof CameraCell) {
				// Clearing the tag and cancelling any pending load stops a recycled cell from
				// being overwritten by the image it showed before.
				holder.image.setTag(null);
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().cancelDisplayTask(holder.image);
				}
				holder.image.setScaleType(ImageView.ScaleType.CENTER);
				holder.image.setImageResource(android.R.drawable.ic_menu_camera);
				holder.label.setVisibility(View.VISIBLE);
				holder.check.setVisibility(View.GONE);
				holder.mask.setVisibility(View.GONE);
				return;
			}
			holder.label.setVisibility(View.GONE);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String uri = Uri.fromFile(new File(photo.getPhotoPath())).toString();
			// The tag holds the Uri already shown, so rebinding the same photo skips the reload. A
			// new Uri first clears the old picture, so the old one is not shown while the new one
			// loads.
			if (!uri.equals(holder.image.getTag())) {
				holder.image.setTag(uri);
				holder.image.setImageDrawable(null);
				// Without an initialized ImageLoader the cell stays blank instead of failing.
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().displayImage(uri, holder.image, imageOptions);
				}
			}
			boolean isSelected = selected.contains(photo);
			// Check boxes appear only in multi-pick; the mask marks ticked photos in either mode.
			holder.check.setVisibility(config.getMaxCount() > 1 ? View.VISIBLE : View.GONE);
			holder.check.setChecked(isSelected);
			holder.mask.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		}
	}
}
