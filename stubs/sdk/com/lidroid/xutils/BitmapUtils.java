/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: written from the app's
 * calls. Fetches a picture over HTTP on a worker thread, decodes it, keeps it in a memory cache by
 * uri and shows it on the main thread: through the callback when there is one, else on the view
 * (an ImageView's picture, another view's background), or the config's load-failed drawable.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {
	/**
	 * In this stub the cache is an unbounded static map kept for the process's life, unlike
	 * xUtils, whose memory cache is a size-limited LRU.
	 */
	private static final Map<String, Bitmap> CACHE = new HashMap<String, Bitmap>();
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
		display(container, uri, config, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	public <T extends View> void display(final T container, final String uri,
			BitmapDisplayConfig displayConfig, final BitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = displayConfig == null ? new BitmapDisplayConfig()
				: displayConfig;
		Bitmap cached;
		synchronized (CACHE) {
			cached = CACHE.get(uri);
		}
		if (cached != null) {
			show(container, uri, cached, config, callBack, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		// Each load gets its own thread here, unlike xUtils, which uses a thread pool.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(uri);
				if (bitmap != null) {
					synchronized (CACHE) {
						CACHE.put(uri, bitmap);
					}
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						show(container, uri, bitmap, config, callBack, BitmapLoadFrom.URI);
					}
				});
			}
		}).start();
	}

	private <T extends View> void show(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack, BitmapLoadFrom from) {
		if (callBack != null) {
			if (bitmap != null) {
				callBack.onLoadCompleted(container, uri, bitmap, config, from);
			} else {
				callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			}
			return;
		}
		Drawable drawable = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap)
				: config.getLoadFailedDrawable();
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}

	private static Bitmap fetch(String uri) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(uri).openConnection();
			try {
				con.setConnectTimeout(15000);
				con.setReadTimeout(15000);
				if (con.getResponseCode() / 100 != 2) {
					return null;
				}
				byte[] data = HttpUtils.readAll(con.getInputStream());
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public void clearCache(String uri) {
		clearMemoryCache(uri);
	}

	public void clearMemoryCache(String uri) {
		synchronized (CACHE) {
			CACHE.remove(uri);
		}
	}

	/** This stand-in keeps no disk cache: it drops the memory copy. */
	public void clearDiskCache(String uri) {
		clearMemoryCache(uri);
	}
}
