/*
 * Central point for HTTP requests and image loading built on Volley. One instance is created when
 * the class loads. It lazily builds a single RequestQueue whose OkHttpStack holds a TLS socket
 * factory for each host, made from a keystore bundled as a raw resource. Both image loaders are
 * built on that same queue, each with its own BitmapLruCache. Callers submit requests through
 * addRequest with a tag; the tag is recorded in a list so that cancelAllTags can later cancel
 * every tagged request and empty the list.
 */
package com.raltator.jobnowchina.http;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.amap.AsyncImageLoader;
import com.raltator.jobnowchina.model.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class VolleyManager {

	/**
	 * Builds a socket factory whose trust decisions come only from the certificates in a BKS
	 * keystore read from a raw resource. Any exception while opening, loading or initializing is
	 * printed, and the method then returns null.
	 */
	private static SSLSocketFactory getSocketFactory(Context context, int resourceId, String password){
		SSLSocketFactory sslSocketFactory = null;
		try {
			InputStream inputStream = context.getResources().openRawResource(resourceId);
			
			KeyStore trustStore = KeyStore.getInstance("BKS");
			trustStore.load(inputStream, password.toCharArray());
			
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(trustStore);
			
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// The null key-manager argument means no client certificate is presented; only the
			// trust managers from the bundled keystore are used.
			sslContext.init(null, trustManagerFactory.getTrustManagers(),
					new SecureRandom());
			
			sslSocketFactory = sslContext.getSocketFactory();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return sslSocketFactory;
	}
	
	
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final VolleyManager instance = new VolleyManager();

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private List<String> tags = new ArrayList<String>();
	private AsyncImageLoader amapImageLoader;

	public static VolleyManager getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		// The three arrays below are parallel: entry i of hosts, resourceIds and passwords
		// describes one server. The loop runs over the length of resourceIds, so the other two
		// arrays must be at least that long.
		if (requestQueue == null) {
			// Only the host part of the domain URL becomes the map key, so the factory is keyed by
			// host name.
			String[] hosts = new String[]{ Uri.parse(Constant.H5_URL_DOMAIN).getHost() };
			int[] resourceIds = new int[]{R.raw.server};
			String[] passwords = new String[]{ "KEYSTORE_PASSWORD" };
			Hashtable<String, SSLSocketFactory> sslSocketFactories = new Hashtable<String, SSLSocketFactory>(hosts.length);
			for (int i = 0; i < resourceIds.length; i++) {
				int resId = resourceIds[i];
				String password = passwords[i];
				SSLSocketFactory sslSocketFactory = getSocketFactory(App.getAppContext(), resId, password);
				sslSocketFactories.put(hosts[i], sslSocketFactory);
			}
			OkHttpStack httpStack = new OkHttpStack(sslSocketFactories);
			// This overload of newRequestQueue takes the custom stack, so every request on this
			// queue, including image requests, goes through the per-host TLS setup.
			requestQueue = Volley.newRequestQueue(App.getAppContext(), httpStack);
		}
		return requestQueue;
	}

	public List<String> getTags() {
		return tags;
	}

	/**
	 * The tag is recorded before the request is queued. The list is an ArrayList, so using the
	 * same tag twice records it twice.
	 */
	public static void addRequest(Request<?> req, String tag) {
		VolleyManager manager = VolleyManager.getInstance();
		manager.getTags().add(tag);
		req.setTag(tag);
		manager.getRequestQueue().add(req);
	}

	public static void cancelAllRequests(String tag) {
		if (VolleyManager.getInstance().getRequestQueue() != null) {
			VolleyManager.getInstance().getRequestQueue().cancelAll(tag);
		}
	}

	public static void removeTag(String tag) {
		// List.remove(Object) drops only the first occurrence. A tag that was added twice
		// therefore stays in the list once.
		VolleyManager.getInstance().getTags().remove(tag);
	}

	public static void cancelAllTags() {
		// iterate over a copy, removeTag changes the list
		for (String tag : new ArrayList<String>(VolleyManager.getInstance().getTags())) {
			// Pending requests are cancelled first, and then the tag is dropped from the list.
			VolleyManager.cancelAllRequests(tag);
			VolleyManager.removeTag(tag);
		}
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(this.getRequestQueue(),
					new BitmapLruCache());
		}
		return this.imageLoader;
	}

	public AsyncImageLoader getAmapImageLoader() {
		if (amapImageLoader == null) {
			// Has a separate cache from getImageLoader, so bitmaps are not shared between the two
			// loaders.
			amapImageLoader = new AsyncImageLoader(this.getRequestQueue(),
					new BitmapLruCache());
		}
		return amapImageLoader;
	}

	public ImageLoader.ImageListener getImageListener(ImageView view) {
		// Called only to make sure the loader exists. The returned listener shows the loading
		// drawable both while the image loads and when loading fails.
		getImageLoader();
		return ImageLoader.getImageListener(view, R.drawable.pic_loading,
				R.drawable.pic_loading);
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param imageView
	 * @param defaultImageResId
	 */
	public void loadImage(String url, ImageView imageView, int defaultImageResId) {
		// The same resource serves as both the placeholder and the error image.
		getImageLoader().get(
				url,
				ImageLoader.getImageListener(imageView, defaultImageResId,
						defaultImageResId));
	}

	/**
	 * 加载头像
	 * 
	 * @param url
	 * @param imageView
	 */
	public void loadAvatar(String url, ImageView imageView) {
		loadImage(url, imageView, R.drawable.ico_avatar);
	}

	public void cancelImageLoad(String url, ImageView imageView) {
		try {
			// Asks the loader for the URL again to get an ImageContainer, then calls cancelRequest
			// on it. Any exception is printed and swallowed.
			getImageLoader()
					.get(url,
							ImageLoader.getImageListener(imageView,
									R.drawable.ico_avatar,
									R.drawable.ico_avatar)).cancelRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
