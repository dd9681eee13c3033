/*
 * Loads images by URL in three tiers: a soft-reference memory map, then a file in the app's cache
 * directory named after the URL, then an HTTP download. loadDrawable answers at once from memory.
 * Otherwise it runs the disk-or-network load on ThreadPoolUtils and posts the result to the main
 * thread, where the map is filled and the callback runs.
 */
package com.torreren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片，先查内存缓存，再查存储卡缓存，最后从网络下载
 */
public class AsyncImageLoader {

	private static final String TAG = "AsyncImageLoader";

	private static AsyncImageLoader instance;

	// 内存缓存，只在主线程读写
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * 内存中有缓存时直接返回；否则返回null，在后台加载完成后于主线程回调(加载失败时图片为null)
	 */
	public Drawable loadDrawable(final Context context, final String imageUrl, final ImageView imageView,
			final ImageCallbacks callback) {
		// Soft references can be cleared by the garbage collector under memory pressure. A cleared
		// entry counts as a miss and is reloaded from disk or network.
		SoftReference<Drawable> reference = imageCache.get(imageUrl);
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		// The handler is bound to the main looper, so the cache write and the callback happen
		// there, whatever thread ran the load.
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = loadImageBmapFromSdOrUrl(context, imageUrl);
				final Drawable drawable = bitmap == null ? null
						: new BitmapDrawable(context.getResources(), bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null) {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						}
						callback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		});
		// Each miss starts its own background load, even for a URL that is already being fetched.
		return null;
	}

	/**
	 * 先从存储卡缓存读取，没有时从网络下载并存入缓存；失败时返回null
	 */
	public static Bitmap loadImageBmapFromSdOrUrl(Context context, String imageUrl) {
		try {
			File dir = context.getExternalCacheDir();
			if (dir == null) {
				dir = context.getCacheDir();
			}
			File file = new File(dir, imageUrl.replaceAll("[^\\w.]", "_"));
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				// A cached file that fails to decode falls through to a fresh download, which
				// overwrites it.
				if (bitmap != null) {
					return bitmap;
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = null;
			try {
				in = conn.getInputStream();
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			byte[] data = out.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only bytes that decode as a bitmap are written to disk, so non-image responses are
			// never cached.
			if (bitmap != null) {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			}
			return bitmap;
		} catch (Exception e) {
			PrintLog.printError(TAG, "加载图片失败：" + imageUrl + "," + e.getMessage());
			return null;
		}
	}

	public interface ImageCallbacks {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
