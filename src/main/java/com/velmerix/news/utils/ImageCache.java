/*
 * Process-wide bitmap memory cache keyed by URL, created lazily through the synchronized
 * getInstance.
 */
package com.velmerix.news.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** 图片内存缓存, 按图片地址存放, 最多占用可用内存的八分之一. */
public class ImageCache {
	private static ImageCache instance;
	private LruCache<String, Bitmap> cache;

	private ImageCache() {
		// The budget is in bytes, the same unit sizeOf reports; e.g. a 64 MB heap limit lets the
		// cache hold about 8 MB of bitmaps.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	/** 内存不足时清空. */
	public void clearAll() {
		cache.evictAll();
	}
}
