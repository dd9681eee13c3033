// Stand-in for the afinal image loader (net.tsz.afinal.FinalBitmap): shows the loading image, fetches the URL
// on a background thread, decodes it with BitmapFactory and sets it on the main thread; the fail image on error.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {
	private static final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds at most 40 bitmaps, since LruCache counts each entry as 1 when sizeOf is not
	 * overridden, and only in memory; afinal also keeps a disk cache.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
	// The URL each view asked for last, so a recycled list row does not get an older image.
	private final Map<View, String> wanted = new WeakHashMap<View, String>();
	private Bitmap loadingBitmap;
	private Bitmap failBitmap;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		failBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return this;
	}

	public void display(View view, String url) {
		display(view, url, loadingBitmap, failBitmap);
	}

	public void display(final View view, final String url, Bitmap loading, final Bitmap fail) {
		if (view == null) {
			return;
		}
		wanted.put(view, url);
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			show(view, cached);
			return;
		}
		show(view, loading);
		if (url == null || url.length() == 0) {
			show(view, fail);
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				mainHandler.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							cache.put(url, bitmap);
						}
						if (url.equals(wanted.get(view))) {
							show(view, bitmap != null ? bitmap : fail);
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// Decodes at the image's full size, whereas afinal scales bitmaps down to its
				// configured size.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void show(View view, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
