/*
 * Serves as Volley's ImageLoader cache, keyed by the URL string it is given.
 */
package com.evvizo.newtiku.until;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keeps decoded images in memory, up to an eighth of the heap.
 */
public class MemoryImageCache implements ImageLoader.ImageCache {

	/**
	 * The limit is counted in bytes because sizeOf returns each bitmap's byte count. With a 256 MB
	 * heap it is 32 MB, and past it the least recently used images are evicted.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
