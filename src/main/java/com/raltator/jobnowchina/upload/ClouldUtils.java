/*
 * Turns stored upload locations into URLs for display and fetches the bucket for a new upload. A
 * stored value may be a bare remote path such as "user_pic/a.jpg" or a full URL. The URL helpers
 * resolve bare paths against a host from Constant and move image-host URLs to the thumbnail host.
 * Local and foreign URLs are returned unchanged. requestSignature posts the media type to the
 * signing endpoint and passes the answer through bucketUrlOf before calling back. All members are
 * static, and no state is kept between calls.
 */
package com.raltator.jobnowchina.upload;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.util.Logger;

/**
 * Cloud storage helpers: the remote folders uploads go to, the URLs derived from an uploaded
 * file's URL, and the signature request that tells CloudManager which bucket to use.
 */
public class ClouldUtils {

	private static final String TAG = "ClouldUtils";

	/** Remote folder of photos and avatars. */
	private static final String PIC_PATH = UploadManager2.PIC_PATH_PREFIX;
	/** Remote folder of the résumé introduction videos. */
	private static final String INTRO_VIDEO_PATH = "user_video/";

	/**
	 * Decides both the "type" text sent to the server and the fallback host in bucketUrlOf.
	 */
	public enum Type {
		IMAGE, VIDEO
	}

	public interface SignatureCallback {
		/**
		 * success false comes with null name and url.
		 */
		void onSignatureGet(boolean success, String bucketName, String bucketUrl);
	}

	private ClouldUtils() {
	}

	/** Remote folder for photos ("user_pic/"). */
	public static String getPicPath() {
		return PIC_PATH;
	}

	/** Remote folder for introduction videos ("user_video/"). */
	public static String getIntroVideoPath() {
		return INTRO_VIDEO_PATH;
	}

	/**
	 * The thumbnail of an uploaded image: the same path on Constant.THUMB_IMAGE_HOST. A bare
	 * remote path ("user_pic/a.jpg") is resolved against that host; other URLs (local files,
	 * other hosts) are returned as they are.
	 */
	public static String getThumbnailUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		if (url.startsWith(Constant.IMAGE_HOST + "/")) {
			// Only the host prefix is swapped: with IMAGE_HOST h, "h/user_pic/a.jpg" becomes
			// THUMB_IMAGE_HOST + "/user_pic/a.jpg". Testing h + "/" keeps a longer host that
			// merely starts with h from matching.
			return Constant.THUMB_IMAGE_HOST + url.substring(Constant.IMAGE_HOST.length());
		}
		// A URL on any other host contains "://", so isRemotePath rejects it and it falls through
		// unchanged.
		if (isRemotePath(url)) {
			return join(Constant.THUMB_IMAGE_HOST, url);
		}
		return url;
	}

	/**
	 * The playable form of an uploaded video (used for playback and for its first frame): a bare
	 * remote path is resolved against Constant.VEDIO_HOST, a full URL is kept.
	 */
	public static String getVideoVariantUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		if (isRemotePath(url)) {
			return join(Constant.VEDIO_HOST, url);
		}
		return url;
	}

	/**
	 * The URL to show for an uploaded image in a small slot: its thumbnail for images of the
	 * image host, otherwise the uri itself.
	 */
	public static String getDisplayUrl(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return uri;
		}
		// For a non-empty uri this gives the same result as calling getThumbnailUrl directly,
		// because values that match neither test come back unchanged either way.
		if (uri.startsWith(Constant.IMAGE_HOST + "/") || isRemotePath(uri)) {
			return getThumbnailUrl(uri);
		}
		return uri;
	}

	/**
	 * Asks the server (Constant.URL_QCLOUD_SIGN, body {"type":"image"|"video"}) for the upload
	 * signature of a bucket and reports the bucket's name and URL. The URL is the answer's
	 * "bucketUrl", else the host of a known bucket name, else the type's default host. The
	 * callback runs on the UI thread, also when the activity has finished meanwhile.
	 */
	public static void requestSignature(Activity activity, final Type type,
			final SignatureCallback callback) {
		JSHttp http = new JSHttp(activity);
		http.putToBody("type", type == Type.VIDEO ? "video" : "image");
		http.post(Constant.URL_QCLOUD_SIGN, Resp.CloudSignResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp h, JSHttp.ApiResponse response) {
						// The results start as a failure and are reset in the catch block. success
						// is set only after bucketUrlOf returns, so a failed cast or a bad body
						// still reports (false, null, null), as SignatureCallback promises.
						boolean success = false;
						String name = null;
						String url = null;
						try {
							if (response != null && response.success) {
								// The cast relies on post having been given
								// Resp.CloudSignResp.class as the response type.
								Resp.CloudSignResp resp = (Resp.CloudSignResp) response;
								name = resp.bucket;
								url = bucketUrlOf(resp.getBody(), name, type);
								success = true;
							} else {
								Logger.error(TAG, "signature " + type + " refused: "
										+ (response == null ? null : response.msg));
							}
						} catch (Exception e) {
							e.printStackTrace();
							success = false;
							name = null;
							url = null;
						}
						// A null callback is allowed; the request then only logs a refusal.
						if (callback != null) {
							callback.onSignatureGet(success, name, url);
						}
					}
				});
	}

	/**
	 * Order of preference: a non-empty "bucketUrl" in a JSON object body, then the host of a known
	 * bucket name, then the type's default. For example, a VIDEO request answered with
	 * AWS_S3_IMAGE_BUCKET and no bucketUrl yields IMAGE_HOST, because the name is checked before
	 * the type.
	 */
	private static String bucketUrlOf(JSON body, String bucketName, Type type) {
		if (body instanceof JSONObject) {
			String url = ((JSONObject) body).getString("bucketUrl");
			if (!TextUtils.isEmpty(url)) {
				return url;
			}
		}
		if (Constant.AWS_S3_IMAGE_BUCKET.equals(bucketName)) {
			return Constant.IMAGE_HOST;
		}
		if (Constant.AWS_S3_VEDIO_BUCKET.equals(bucketName)) {
			return Constant.VEDIO_HOST;
		}
		return type == Type.VIDEO ? Constant.VEDIO_HOST : Constant.IMAGE_HOST;
	}

	/** A path such as "user_pic/a.jpg": no scheme, not absolute. */
	private static boolean isRemotePath(String s) {
		return !s.contains("://") && !s.startsWith("/") && !s.startsWith("file:")
				&& !s.startsWith("content:") && !s.startsWith("drawable:")
				&& !s.startsWith("assets:");
	}

	private static String join(String host, String path) {
		// Adds exactly one slash. Paths reaching here never start with "/", because isRemotePath
		// rejects them.
		return host + "/" + path;
	}
}
