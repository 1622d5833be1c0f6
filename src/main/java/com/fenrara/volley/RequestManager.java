package com.fenrara.volley;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fenrara.FenraRaApplication;

/**
 * The app's single Volley queue, plus an image loader whose memory cache is shared with the app
 * code under the raw url (or local file path).
 */
public class RequestManager implements ImageLoader.ImageCache {
	private static RequestManager instance;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private RequestManager() {
		queue = Volley.newRequestQueue(FenraRaApplication.getContext());
		imageLoader = new ImageLoader(queue, this);
	}

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/**
	 * The Logic builders return null when offline, so a null request is ignored.
	 */
	public void addRequest(Request<?> request, Object tag) {
		if (request != null) {
			request.setTag(tag);
			queue.add(request);
		}
	}

	public void cancelAll(Object tag) {
		queue.cancelAll(tag);
	}

	public ImageLoader.ImageContainer loadImage(String url, ImageView view) {
		return loadImage(url, ImageLoader.getImageListener(view, 0, 0));
	}

	public ImageLoader.ImageContainer loadImage(String url, ImageView view, Object tag) {
		return loadImage(url, view);
	}

	public ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener listener) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return imageLoader.get(url, listener);
	}

	/**
	 * Volley keys are "#W<w>#H<h>#S<scale><url>"; the prefix is dropped so both share one entry.
	 */
	private static String key(String key) {
		return key.replaceFirst("^#W\\d+#H\\d+#S\\d+", "");
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

	public Bitmap get(String key) {
		return cache.get(key(key));
	}

	public void put(String key, Bitmap bmp) {
		cache.put(key(key), bmp);
	}

	/**
	 * @return true if a bitmap was cached under the key
	 */
	public boolean remove(String key) {
		return key != null && cache.remove(key(key)) != null;
	}
}
