package com.alnora.szly.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The app's memory cache of bitmaps. */
public class ImageDownLoader {
	private static ImageDownLoader shareImageDownLoader;
	private final LruCache<String, Bitmap> memoryCache;

	private ImageDownLoader() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized ImageDownLoader getShareImageDownLoader() {
		if (shareImageDownLoader == null) {
			shareImageDownLoader = new ImageDownLoader();
		}
		return shareImageDownLoader;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}
}
