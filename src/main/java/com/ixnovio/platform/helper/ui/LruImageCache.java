/*
 * Backs Volley's ImageCache with one lazily created LruCache whose size is counted in bitmap
 * bytes, so every caller's getBitmap and putBitmap see the same entries.
 */
package com.ixnovio.platform.helper.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * The one in-memory bitmap cache that every image loader of the platform shares, bounded to an
 * eighth of the heap.
 */
public class LruImageCache implements ImageCache {
	private static LruImageCache instance;
	private final LruCache<String, Bitmap> cache;

	private LruImageCache() {
		// The limit is an eighth of the heap in bytes, e.g. 32 MB for a 256 MB heap, capped so it
		// fits LruCache's int.
		cache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times rows, the same unit as the limit.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized LruImageCache getInstance() {
		if (instance == null) {
			instance = new LruImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
