/*
 * Uploads local files on a pool of three background threads, each as a single HTTP PUT to a
 * freshly built random URL, and reports through an UploadCallback. uploadPhoto and uploadVideo
 * both go through start, which takes an id from one counter shared by both kinds, records an
 * UploadTask in the photo or video map, announces the id and queues the task. The task streams the
 * file while posting throttled progress, and removes itself from its map when it ends; cancel
 * removes it early and disconnects it. A per-task AtomicBoolean lets only the first of result or
 * cancel be reported.
 */
package com.raltator.jobnowchina.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads photos and videos to cloud storage. The real app used Tencent COS; this one sends
 * each file with one HTTP PUT to
 * <pre>  bucketUrl + "/" + remoteDir + "/" + 32 hex digits + extension</pre>
 * (bucketUrl as set by updatePhotoBucket/updateVideoBucket from the signature answer, by
 * default Constant.IMAGE_HOST or Constant.VEDIO_HOST; remoteDir without its slashes, e.g.
 * http://img.recruitapp.example/user_pic/0f3c...9a.jpg). The same URL serves the file back, and
 * it is what onResult reports.
 * <p>
 * Uploads run on background threads. onTaskId is called before uploadPhoto/uploadVideo return
 * (it is posted to the UI thread when they are called from another thread); onResult, onCancel
 * and onProgress2 are posted to the UI thread. Each task ends with exactly one onResult or
 * onCancel.
 */
public class CloudManager {

	private static final String TAG = "CloudManager";
	/**
	 * Chunk size of the file copy, the smallest progress step, and the chunk size when a file is
	 * too big for fixed-length streaming.
	 */
	private static final int BUFFER_SIZE = 16 * 1024;
	/**
	 * In milliseconds; a connect or read stall past these makes the PUT throw, which run reports
	 * as a failed result.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	/**
	 * What an upload reports. The url of onResult is empty when the upload failed, and only the
	 * url tells success from failure.
	 */
	public interface UploadCallback {
		void onTaskId(int taskId);

		void onResult(boolean success, String url);

		void onCancel();

		void onProgress2(long total, long current);
	}

	private static CloudManager instance;

	private final Context context;
	/**
	 * Every callback goes through this handler, so callbacks run on the UI thread in the order
	 * they were posted.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * At most three uploads run at once and the rest wait in the pool's queue; daemon threads do
	 * not keep the process alive.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "cloud-upload-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Shared by photos and videos, so ids are unique across both maps and start at 1.
	 */
	private final AtomicInteger nextTaskId = new AtomicInteger();
	/**
	 * Holds only queued or running tasks: an entry leaves through cancel or through the task's own
	 * run when it ends.
	 */
	private final Map<Integer, UploadTask> photoTasks = new ConcurrentHashMap<Integer, UploadTask>();
	private final Map<Integer, UploadTask> videoTasks = new ConcurrentHashMap<Integer, UploadTask>();

	/**
	 * Volatile because updates may come from any thread; start reads the url once, so a task keeps
	 * the bucket it began with.
	 */
	private volatile String photoBucketName = Constant.AWS_S3_IMAGE_BUCKET;
	private volatile String photoBucketUrl = Constant.IMAGE_HOST;
	private volatile String videoBucketName = Constant.AWS_S3_VEDIO_BUCKET;
	private volatile String videoBucketUrl = Constant.VEDIO_HOST;

	private CloudManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * One shared manager; the application context of the first caller is kept.
	 */
	public static synchronized CloudManager getInstance(Context context) {
		if (instance == null) {
			instance = new CloudManager(context);
		}
		return instance;
	}

	// ========== buckets ===========

	/**
	 * Sets the photo bucket from a signature answer; an empty url (a failed signature request)
	 * keeps the current bucket.
	 */
	public void updatePhotoBucket(String bucketName, String bucketUrl) {
		if (!TextUtils.isEmpty(bucketUrl)) {
			photoBucketUrl = trimTrailingSlash(bucketUrl);
			if (!TextUtils.isEmpty(bucketName)) {
				photoBucketName = bucketName;
			}
			Logger.debug(TAG, "photo bucket " + photoBucketName + " " + photoBucketUrl);
		}
	}

	/**
	 * Sets the video bucket from a signature answer; an empty url keeps the current bucket.
	 */
	public void updateVideoBucket(String bucketName, String bucketUrl) {
		if (!TextUtils.isEmpty(bucketUrl)) {
			videoBucketUrl = trimTrailingSlash(bucketUrl);
			if (!TextUtils.isEmpty(bucketName)) {
				videoBucketName = bucketName;
			}
			Logger.debug(TAG, "video bucket " + videoBucketName + " " + videoBucketUrl);
		}
	}

	// ========== uploads ===========

	/**
	 * Uploads a local image file into remoteDir of the photo bucket.
	 *
	 * @return the task id, also given to callback.onTaskId
	 */
	public int uploadPhoto(String localPath, String remoteDir, UploadCallback callback) {
		// The bucket url is read now, at call time; ".jpg" applies only when the local name has no
		// usable extension.
		return start(photoTasks, photoBucketUrl, localPath, remoteDir, ".jpg", callback);
	}

	/**
	 * Uploads a local image file and reports the answer as JSON (see CallBackListener).
	 */
	public int uploadPhoto(String localPath, String remoteDir, CallBackListener listener) {
		return uploadPhoto(localPath, remoteDir, new JsonCallback(listener));
	}

	/**
	 * Uploads a local video file into remoteDir of the video bucket.
	 *
	 * @return the task id, also given to callback.onTaskId
	 */
	public int uploadVideo(String localPath, String remoteDir, UploadCallback callback) {
		return start(videoTasks, videoBucketUrl, localPath, remoteDir, ".mp4", callback);
	}

	/**
	 * Uploads a local video file and reports the answer as JSON (see CallBackListener).
	 */
	public int uploadVideo(String localPath, String remoteDir, CallBackListener listener) {
		return uploadVideo(localPath, remoteDir, new JsonCallback(listener));
	}

	// ========== cancelling ===========

	public void cancelPhotoTask(int taskId) {
		cancel(photoTasks, taskId);
	}

	public void cancelVideoTask(int taskId) {
		cancel(videoTasks, taskId);
	}

	public void cancelAllPhotoTask() {
		// Walks a copy of the ids because cancel removes entries from the map being iterated.
		for (Integer id : new ArrayList<Integer>(photoTasks.keySet())) {
			cancel(photoTasks, id);
		}
	}

	public void cancelAllVideoTask() {
		for (Integer id : new ArrayList<Integer>(videoTasks.keySet())) {
			cancel(videoTasks, id);
		}
	}

	private void cancel(Map<Integer, UploadTask> tasks, int taskId) {
		// Removing first means a repeated cancel, or an id of the other kind, finds nothing and
		// does nothing.
		UploadTask task = tasks.remove(taskId);
		if (task != null) {
			task.cancel();
		}
	}

	// ========== internals ===========

	private int start(Map<Integer, UploadTask> tasks, String bucketUrl, String localPath,
			String remoteDir, String defaultExt, final UploadCallback callback) {
		final int taskId = nextTaskId.incrementAndGet();
		String url = buildUrl(bucketUrl, remoteDir, localPath, defaultExt);
		UploadTask task = new UploadTask(tasks, taskId, localPath, url, callback);
		// Registered before the task is queued, so the task's own removal can never come before
		// this put and leave a stale entry.
		tasks.put(taskId, task);

		if (callback != null) {
			// On the UI thread onTaskId runs at once; elsewhere it is posted, and since onResult
			// and onCancel are posted later through the same handler, onTaskId still arrives
			// first.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				callback.onTaskId(taskId);
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onTaskId(taskId);
					}
				});
			}
		}
		Logger.debug(TAG, "upload #" + taskId + " " + localPath + " -> " + url);
		executor.execute(task);
		return taskId;
	}

	/**
	 * bucketUrl/remoteDir/name, where name is a random UUID in hex plus the local file's
	 * extension (defaultExt when it has none).
	 */
	static String buildUrl(String bucketUrl, String remoteDir, String localPath, String defaultExt) {
		// For bucketUrl "B/", remoteDir " /user_pic/ " and "x/a.PNG" this gives "B/user_pic/" + 32
		// hex digits + ".png"; a null or empty remoteDir gives "B/" + name.
		StringBuilder sb = new StringBuilder(trimTrailingSlash(bucketUrl));
		String dir = remoteDir == null ? "" : remoteDir.trim();
		while (dir.startsWith("/")) {
			dir = dir.substring(1);
		}
		dir = trimTrailingSlash(dir);
		if (dir.length() > 0) {
			sb.append('/').append(dir);
		}
		// Dropping the four dashes of the 36-character UUID leaves 32 hex digits, so every upload
		// gets a new name.
		sb.append('/').append(UUID.randomUUID().toString().replace("-", ""))
				.append(extensionOf(localPath, defaultExt));
		return sb.toString();
	}

	/** ".jpg" for "a/b.JPG"; defaultExt when the name has no short alphanumeric extension. */
	static String extensionOf(String path, String defaultExt) {
		if (path != null) {
			String name = new File(path).getName();
			int dot = name.lastIndexOf('.');
			// Rules out no dot, a trailing dot, and extensions over five characters: "v.jpeg"
			// gives 5 and passes, "clip.backup" gives 7 and falls back to defaultExt.
			if (dot >= 0 && dot < name.length() - 1 && name.length() - dot <= 6) {
				String ext = name.substring(dot + 1);
				if (ext.matches("[A-Za-z0-9]+")) {
					return "." + ext.toLowerCase();
				}
			}
		}
		return defaultExt;
	}

	private static String trimTrailingSlash(String s) {
		// null becomes empty and every trailing slash goes, so "a//" becomes "a".
		String r = s == null ? "" : s.trim();
		while (r.endsWith("/")) {
			r = r.substring(0, r.length() - 1);
		}
		return r;
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}

	/**
	 * One PUT of one file. finished makes sure exactly one of onResult/onCancel is reported.
	 */
	private class UploadTask implements Runnable {
		final Map<Integer, UploadTask> owner;
		final int taskId;
		final String localPath;
		final String url;
		final UploadCallback callback;
		/**
		 * Set by whichever of cancel and run gets there first; the other then reports nothing.
		 */
		final AtomicBoolean finished = new AtomicBoolean();
		volatile boolean cancelled;
		/**
		 * Published by put so cancel on another thread can disconnect a request in flight; null
		 * before connecting and after run ends.
		 */
		volatile HttpURLConnection connection;

		UploadTask(Map<Integer, UploadTask> owner, int taskId, String localPath, String url,
				UploadCallback callback) {
			this.owner = owner;
			this.taskId = taskId;
			this.localPath = localPath;
			this.url = url;
			this.callback = callback;
		}

		void cancel() {
			// cancelled is set before connection is read, while put sets connection before reading
			// cancelled, so either this disconnects the request or put sees the flag.
			cancelled = true;
			HttpURLConnection c = connection;
			if (c != null) {
				try {
					c.disconnect();
				} catch (Exception e) {
					// the upload thread sees the failure and the cancelled flag
				}
			}
			// If run already claimed finished, its onResult stands and no onCancel follows.
			if (finished.compareAndSet(false, true)) {
				Logger.debug(TAG, "upload #" + taskId + " cancelled");
				post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onCancel();
						}
					}
				});
			}
		}

		@Override
		public void run() {
			boolean ok = false;
			try {
				// A task cancelled while still queued skips the upload entirely.
				if (!cancelled) {
					ok = put();
				}
			} catch (Exception e) {
				if (!cancelled) {
					Logger.error(TAG, "upload #" + taskId + " failed: " + e);
				}
			} finally {
				owner.remove(taskId);
				HttpURLConnection c = connection;
				connection = null;
				if (c != null) {
					c.disconnect();
				}
			}
			// A cancel during the upload still makes success false; if run wins the race on
			// finished, onResult(false, "") is reported instead of onCancel.
			final boolean success = ok && !cancelled;
			if (finished.compareAndSet(false, true)) {
				post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onResult(success, success ? url : "");
						}
					}
				});
			}
		}

		private boolean put() throws IOException {
			// A null path or anything that is not a regular file fails the task without opening a
			// connection.
			File file = localPath == null ? null : new File(localPath);
			if (file == null || !file.isFile()) {
				Logger.error(TAG, "upload #" + taskId + ": no file " + localPath);
				return false;
			}
			final long total = file.length();
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			connection = c;
			if (cancelled) {
				return false;
			}
			c.setConnectTimeout(CONNECT_TIMEOUT);
			c.setReadTimeout(READ_TIMEOUT);
			c.setUseCaches(false);
			c.setDoOutput(true);
			c.setRequestMethod("PUT");
			String type = URLConnection.guessContentTypeFromName(file.getName());
			c.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
			// Either streaming mode keeps HttpURLConnection from buffering the whole file before
			// sending; the int overload needs the size to fit, larger files go chunked.
			if (total <= Integer.MAX_VALUE) {
				c.setFixedLengthStreamingMode((int) total);
			} else {
				c.setChunkedStreamingMode(BUFFER_SIZE);
			}

			InputStream in = new FileInputStream(file);
			try {
				OutputStream out = c.getOutputStream();
				byte[] buf = new byte[BUFFER_SIZE];
				long sent = 0;
				long reported = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					// Checked after each read, so a cancel stops the copy within one buffer; the
					// disconnect in cancel may instead make write throw, which run handles as a
					// failure.
					if (cancelled) {
						return false;
					}
					out.write(buf, 0, n);
					sent += n;
					// about every 2% (and at the end), not per buffer
					if (sent == total || sent - reported >= Math.max(BUFFER_SIZE, total / 50)) {
						reported = sent;
						reportProgress(total, sent);
					}
				}
				out.flush();
				out.close();
			} finally {
				in.close();
			}

			// Only a 2xx status counts as success; for 400 and up the error stream is read, since
			// getInputStream throws for those codes.
			int code = c.getResponseCode();
			try {
				InputStream body = code >= 400 ? c.getErrorStream() : c.getInputStream();
				if (body != null) {
					while (body.read(new byte[1024]) != -1) {
						// drain
					}
					body.close();
				}
			} catch (IOException e) {
				// the status code is what counts
			}
			Logger.debug(TAG, "upload #" + taskId + " answered " + code);
			return code >= 200 && code < 300;
		}

		private void reportProgress(final long total, final long current) {
			// Skips posting once cancelled, and the posted runnable checks again, so no progress
			// is delivered after onCancel was posted.
			if (callback == null || cancelled) {
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled) {
						callback.onProgress2(total, current);
					}
				}
			});
		}
	}

	/**
	 * Turns UploadCallback events into the JSON answers of a CallBackListener.
	 */
	private static class JsonCallback implements UploadCallback {
		final CallBackListener listener;
		/**
		 * Set by onTaskId, which the handler delivers before onResult or onCancel, so the JSON
		 * carries the right id.
		 */
		int taskId;

		JsonCallback(CallBackListener listener) {
			this.listener = listener;
		}

		@Override
		public void onTaskId(int taskId) {
			this.taskId = taskId;
		}

		@Override
		public void onResult(boolean success, String url) {
			// The success flag is not consulted; an empty url gives code -1 and no data.
			boolean ok = !TextUtils.isEmpty(url);
			JSONObject o = new JSONObject();
			try {
				o.put("code", ok ? 0 : -1);
				o.put("message", ok ? "SUCCESS" : "upload failed");
				o.put("taskId", taskId);
				if (ok) {
					JSONObject data = new JSONObject();
					data.put("url", url);
					data.put("access_url", url);
					// The url's path after the host, e.g. "/user_pic/" + name when the bucket url
					// has no path of its own.
					data.put("resource_path", new URL(url).getPath());
					o.put("data", data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (listener != null) {
				listener.postBack(o);
			}
		}

		@Override
		public void onCancel() {
			JSONObject o = new JSONObject();
			try {
				o.put("code", -2);
				o.put("message", "CANCELED");
				o.put("taskId", taskId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (listener != null) {
				listener.postBack(o);
			}
		}

		/**
		 * Progress has no JSON form and is dropped.
		 */
		@Override
		public void onProgress2(long total, long current) {
		}
	}
}
