/*
 * Keeps decoded chat thumbnails in memory, keyed by file path, in one shared LRU cache. Its size
 * limit is counted in bitmap bytes, and when the limit is passed the least recently used entries
 * are dropped.
 */
package com.obrenia.taoquanzi.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 聊天图片、视频缩略图的内存缓存，以文件路径为键，占用不超过可用内存的八分之一。
 */
public class ImageCache {

	private static ImageCache imageCache = null;
	private LruCache<String, Bitmap> cache = null;

	private ImageCache() {
		// With 64 MB of max heap the limit is 8 MB.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes of the bitmap. A 160×160 ARGB_8888 bitmap counts as 640 × 160 = 102400
				// bytes, so about 80 such images fit in 8 MB.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	/**
	 * A null key or bitmap is not stored.
	 */
	public Bitmap put(String key, Bitmap value) {
		if (key == null || value == null) {
			return null;
		}
		// Returns the bitmap that was stored under the key before, or null.
		return cache.put(key, value);
	}

	public Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		return cache.get(key);
	}
}
