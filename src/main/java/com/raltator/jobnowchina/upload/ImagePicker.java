/*
 * Runs a screen's image-choosing flow. showPickDialog, takePhoto or pickFromGallery start a camera
 * or gallery activity. The screen must then pass its onActivityResult arguments to handleResult on
 * the same ImagePicker, because the camera's output file and the crop size live in fields between
 * the two calls. handleResult collects source paths from the result and turns each into a copy or
 * crop in the temporary folder. It then calls the listener with a preview and the new path. All
 * bitmap work runs on the calling thread, with sampled decoding to bound memory.
 */
package com.raltator.jobnowchina.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.gallery.GalleryActivity;
import com.raltator.jobnowchina.gallery.GalleryConfig;
import com.raltator.jobnowchina.gallery.GalleryFilter;
import com.raltator.jobnowchina.gallery.PhotoInfo;
import com.raltator.jobnowchina.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lets the user take a photo or pick images from the gallery (GalleryActivity, up to maxCount),
 * then hands each image to an ImagePickListener from the activity's onActivityResult.
 * <p>
 * Every image handed over is a private copy in the picker's temporary folder (an upload deletes
 * its file when cancelled, and must not delete the user's photo); with a crop size it is a
 * centre crop scaled to that size instead. For a gallery result the PhotoInfo objects of the
 * result's "data" list are pointed at these copies too.
 * <p>
 * The listener is called once per image, in order, before handleResult returns. The one
 * exception is GalleryPickCallback, which walks the controller's PhotoInfo list itself: it is
 * called once with the first image.
 */
public class ImagePicker {

	private static final String TAG = "ImagePicker";

	/** Request codes; they avoid the other codes of the screens that use the picker. */
	public static final int REQUEST_CAMERA = 3021;
	public static final int REQUEST_GALLERY = 3022;
	/** Kept for the screens that test it; cropping happens in-process and starts no activity. */
	public static final int REQUEST_CROP = 3023;

	/** Edge of the preview bitmap given to the listener. */
	private static final int PREVIEW_SIZE = 200;
	private static final String TEMP_DIR = "picked";
	/**
	 * Keeps temporary names unique when several files are created in the same millisecond, giving
	 * for example pick_1000_1.jpg and then pick_1000_2.jpg.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	public interface ImagePickListener {
		/**
		 * @param bitmap a small preview of the image (the cropped image when cropping), may be
		 *               null
		 * @param path   the local file to upload or send
		 */
		void onImagePicked(Bitmap bitmap, String path);
	}

	/** How many images the gallery lets the user pick. */
	public int maxCount = 1;

	/**
	 * Set by every entry point. handleResult uses it as the context and falls back to the
	 * application context when it is null.
	 */
	private Activity activity;
	/**
	 * Zero, the default, in either size means no cropping; see isCropping.
	 */
	private int cropWidth;
	private int cropHeight;
	/**
	 * The file the camera was asked to write. takePhoto sets it, it is cleared when the camera
	 * cannot take it, and handleResult consumes it, so one picker serves one camera request at a
	 * time.
	 */
	private File cameraFile;

	public ImagePicker() {
	}

	public ImagePicker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Crops every picked image to width x height (centre crop) and limits the gallery to one
	 * image.
	 */
	public void setCropSize(int width, int height) {
		// maxCount is left unchanged; pickFromGallery ignores it while both sizes are positive.
		this.cropWidth = width;
		this.cropHeight = height;
	}

	private boolean isCropping() {
		return cropWidth > 0 && cropHeight > 0;
	}

	/**
	 * A dialog with the choices takeLabel (camera) and pickLabel (gallery).
	 */
	public void showPickDialog(final Activity activity, String title, String takeLabel,
			String pickLabel) {
		this.activity = activity;
		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(new String[] { takeLabel, pickLabel }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the index into the items array: 0 is takeLabel, and any other
						// value is pickLabel.
						if (which == 0) {
							takePhoto(activity);
						} else {
							pickFromGallery(activity);
						}
					}
				}).show();
	}

	/**
	 * Starts the camera for REQUEST_CAMERA; the photo goes to a new file of the album.
	 */
	public void takePhoto(Activity activity) {
		this.activity = activity;
		// Must be set before the camera starts, so handleResult can find the full-size photo
		// written through EXTRA_OUTPUT.
		cameraFile = GalleryActivity.newCameraFile(activity);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		try {
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// Cleared so a later REQUEST_CAMERA result does not look for a file nothing will
			// write.
			cameraFile = null;
			Toast.makeText(activity, R.string.gallery_no_camera, Toast.LENGTH_SHORT).show();
		} catch (RuntimeException e) {
			// the file Uri was refused (no media provider to convert it): the camera then
			// returns its small picture in the "data" extra
			Logger.error(TAG, "camera with output file failed: " + e);
			cameraFile = null;
			try {
				// Without EXTRA_OUTPUT, cameraFile stays null, and the result goes through
				// saveCameraThumbnail.
				activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
						REQUEST_CAMERA);
			} catch (RuntimeException e2) {
				Toast.makeText(activity, R.string.gallery_no_camera, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Starts the gallery for REQUEST_GALLERY with up to maxCount images (one when cropping).
	 */
	public void pickFromGallery(Activity activity) {
		this.activity = activity;
		// Math.max turns a maxCount of zero or less into one image; cropping always asks for
		// exactly one.
		GalleryConfig config = new GalleryConfig.Builder()
				.setMaxCount(isCropping() ? 1 : Math.max(1, maxCount))
				.setShowCamera(false).build();
		activity.startActivityForResult(
				GalleryActivity.createIntent(activity, config, new GalleryFilter(false, true)),
				REQUEST_GALLERY);
	}

	/**
	 * Hands the images of a camera or gallery result to the listener. Only RESULT_OK counts. A
	 * gallery result is recognised by its "data" list whatever the request code (ChatActivity
	 * opens the gallery through GalleryManager with its own code); a plain content or file Uri
	 * is taken for REQUEST_GALLERY and REQUEST_CROP.
	 */
	public void handleResult(int requestCode, int resultCode, Intent data, ImagePickListener listener) {
		// A cancelled result or a missing listener returns before cameraFile is read, so the field
		// keeps its value in that case.
		if (resultCode != Activity.RESULT_OK || listener == null) {
			return;
		}
		// A picker built with the no-argument constructor that never started a flow still gets a
		// usable context here.
		Context context = activity != null ? activity : App.getAppContext();
		List<PhotoInfo> infos = null;
		List<String> sources = new ArrayList<String>();

		if (requestCode == REQUEST_CAMERA) {
			File file = cameraFile;
			// Cleared before use, so a repeated camera result cannot hand the same file over
			// twice.
			cameraFile = null;
			// A missing or empty file means the camera did not write to EXTRA_OUTPUT, so the
			// bitmap in the "data" extra is tried instead.
			if (file != null && file.isFile() && file.length() > 0) {
				// The scan makes the new photo visible in the gallery. The listener still receives
				// a private copy, not this file.
				Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scan.setData(Uri.fromFile(file));
				context.sendBroadcast(scan);
				sources.add(file.getAbsolutePath());
			} else {
				String saved = saveCameraThumbnail(context, data);
				if (saved != null) {
					sources.add(saved);
				}
			}
		} else if (data != null) {
			// A "data" list wins whatever the request code. A single Uri is read only when there
			// is no list.
			infos = photoInfosOf(data);
			if (infos != null) {
				for (PhotoInfo info : infos) {
					sources.add(info.getPhotoPath());
				}
			} else if (data.getData() != null
					&& (requestCode == REQUEST_GALLERY || requestCode == REQUEST_CROP)) {
				// A file Uri yields its path directly, while a content Uri is first copied to a
				// temporary file, because prepare reads only file paths.
				String copied = copyUri(context, data.getData());
				if (copied != null) {
					sources.add(copied);
				}
			}
		}
		// With nothing usable the listener is never called.
		if (sources.isEmpty()) {
			return;
		}

		List<String> paths = new ArrayList<String>();
		List<Bitmap> previews = new ArrayList<Bitmap>();
		for (int i = 0; i < sources.size(); i++) {
			String source = sources.get(i);
			// A one-slot out-parameter. prepare fills it only when it produces a crop; otherwise
			// it stays null, and previewOf decodes a preview from the file later.
			Bitmap[] preview = new Bitmap[1];
			String path = prepare(context, source, preview);
			if (path == null) {
				// keep the slot so the list stays in step with the caller's count
				path = source;
			}
			// infos is non-null only for a gallery list, which holds exactly one entry per source
			// in the same order, so index i matches.
			if (infos != null) {
				infos.get(i).setPhotoPath(path);
			}
			paths.add(path);
			previews.add(preview[0]);
		}

		// The PhotoInfo paths were all updated in the loop above, so the callback's own walk over
		// the list sees the new files.
		if (listener instanceof GalleryPickCallback) {
			listener.onImagePicked(previewOf(previews.get(0), paths.get(0)), paths.get(0));
			return;
		}
		// Previews of copied images are decoded one at a time, just before each call, rather than
		// all up front.
		for (int i = 0; i < paths.size(); i++) {
			listener.onImagePicked(previewOf(previews.get(i), paths.get(i)), paths.get(i));
		}
	}

	// ========== files ===========

	/**
	 * The folder of the copies handed over; FileService empties it of old files.
	 */
	public static File getTempDir(Context context) {
		// The external cache is preferred. The internal cache is used when external storage is
		// unavailable, and both are the app's own cache space.
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, TEMP_DIR);
		if (!dir.isDirectory()) {
			// If the folder cannot be made, later writes into it fail with an IOException, which
			// prepare and copyUri catch, returning null.
			dir.mkdirs();
		}
		return dir;
	}

	private static File newTempFile(Context context, String ext) {
		// For example, pick_1000_3.png for a source ending in .png.
		return new File(getTempDir(context), "pick_" + System.currentTimeMillis() + "_"
				+ COUNTER.incrementAndGet() + ext);
	}

	@SuppressWarnings("unchecked")
	private static List<PhotoInfo> photoInfosOf(Intent data) {
		Object extra;
		try {
			// Any exception while reading the extra is treated as if there were no list.
			extra = data.getSerializableExtra(GalleryActivity.EXTRA_DATA);
		} catch (Exception e) {
			return null;
		}
		if (!(extra instanceof List)) {
			return null;
		}
		List<PhotoInfo> infos = new ArrayList<PhotoInfo>();
		for (Object o : (List<Object>) extra) {
			// One bad entry rejects the whole list, so handleResult never walks entries with null
			// paths. An empty list also counts as no list.
			if (!(o instanceof PhotoInfo) || ((PhotoInfo) o).getPhotoPath() == null) {
				return null;
			}
			infos.add((PhotoInfo) o);
		}
		return infos.isEmpty() ? null : infos;
	}

	/**
	 * The file handed over for source: a cropped image when cropping, else a copy. Null when the
	 * source cannot be read or written.
	 */
	private String prepare(Context context, String source, Bitmap[] preview) {
		// A failed crop falls through to a plain copy, so the image is still handed over,
		// uncropped and without a ready preview.
		if (isCropping()) {
			Bitmap cropped = crop(source, cropWidth, cropHeight);
			if (cropped != null) {
				File out = newTempFile(context, ".jpg");
				// The cropped bitmap becomes the preview and is not recycled; the listener
				// receives it.
				if (writeJpeg(cropped, out)) {
					preview[0] = cropped;
					return out.getAbsolutePath();
				}
			}
			Logger.error(TAG, "could not crop " + source);
		}
		File src = new File(source);
		File out = newTempFile(context, CloudManager.extensionOf(source, ".jpg"));
		try {
			// copy closes the input stream. If opening the source throws, out was never created,
			// and the delete below does nothing harmful.
			copy(new FileInputStream(src), out);
			return out.getAbsolutePath();
		} catch (IOException e) {
			Logger.error(TAG, "could not copy " + source + ": " + e);
			out.delete();
			return null;
		}
	}

	private static String copyUri(Context context, Uri uri) {
		try {
			// A file Uri is used by its path without copying here; prepare later makes the private
			// copy from that path.
			if ("file".equals(uri.getScheme())) {
				return uri.getPath();
			}
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// Content Uris are always saved with a .jpg name, whatever their real type.
			File out = newTempFile(context, ".jpg");
			copy(in, out);
			return out.getAbsolutePath();
		} catch (Exception e) {
			Logger.error(TAG, "could not read " + uri + ": " + e);
			return null;
		}
	}

	/** Camera apps that ignore EXTRA_OUTPUT return a small bitmap in the "data" extra. */
	private static String saveCameraThumbnail(Context context, Intent data) {
		if (data == null) {
			return null;
		}
		Bundle extras = data.getExtras();
		Object o = extras == null ? null : extras.get("data");
		if (!(o instanceof Bitmap)) {
			return null;
		}
		File out = newTempFile(context, ".jpg");
		// Written at JPEG quality 90. A write failure gives null, and the camera result is then
		// dropped.
		return writeJpeg((Bitmap) o, out) ? out.getAbsolutePath() : null;
	}

	private static void copy(InputStream in, File out) throws IOException {
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buf = new byte[16 * 1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
		} finally {
			// The nested finally closes the output even when closing the input throws.
			try {
				in.close();
			} finally {
				os.close();
			}
		}
	}

	private static boolean writeJpeg(Bitmap bitmap, File out) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (IOException e) {
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	// ========== bitmaps ===========

	/** The centre of the image with the aspect of width:height, scaled to width x height. */
	private static Bitmap crop(String path, int width, int height) {
		// Decodes at least max(width, height) pixels on each edge, so the crop below is usually
		// scaled down, not up. For a 300x200 crop, a 4000x3000 photo is decoded with sample 8 as
		// 500x375.
		Bitmap src = decodeSampled(path, Math.max(width, height));
		if (src == null) {
			return null;
		}
		try {
			int w = src.getWidth();
			int h = src.getHeight();
			int cw = w;
			// The full width is tried first. Continuing the example, w=500 gives
			// ch=500×200/300=333, which fits in h=375, so a 500x333 area at (0,21) is cut. Only
			// when ch exceeds h is the full height used instead. The long cast keeps the product
			// from overflowing.
			int ch = (int) ((long) w * height / width);
			if (ch > h) {
				ch = h;
				cw = (int) ((long) h * width / height);
			}
			// Keeps each edge at least 1 for very thin sources, since createBitmap rejects a zero
			// size.
			cw = Math.max(1, cw);
			ch = Math.max(1, ch);
			Bitmap part = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
			Bitmap scaled = Bitmap.createScaledBitmap(part, width, height, true);
			// Both create calls may return their input when nothing changes, so a bitmap is
			// recycled only if it is not the one returned.
			if (part != src && part != scaled) {
				part.recycle();
			}
			if (src != scaled) {
				src.recycle();
			}
			return scaled;
		} catch (RuntimeException e) {
			// Any failure, out of memory included, gives null, and prepare then makes a plain
			// copy.
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static Bitmap previewOf(Bitmap preview, String path) {
		// Copied images get a preview decoded with both edges at least PREVIEW_SIZE where the
		// source is that large.
		return preview != null ? preview : decodeSampled(path, PREVIEW_SIZE);
	}

	/** Decoded with the largest power-of-two sample size that keeps both edges >= minSize. */
	private static Bitmap decodeSampled(String path, int minSize) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the size; the second decodes the pixels. For example,
			// 1000x800 with minSize 200 gets sample 4, giving 250x200, because a sample of 8 would
			// make 125x100.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			int sample = 1;
			// An unreadable file leaves the sizes at zero or below, so sample stays 1 and the
			// second decode returns null.
			if (o.outWidth > 0 && o.outHeight > 0) {
				while (o.outWidth / (sample * 2) >= minSize && o.outHeight / (sample * 2) >= minSize) {
					sample *= 2;
				}
			}
			BitmapFactory.Options d = new BitmapFactory.Options();
			d.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, d);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
