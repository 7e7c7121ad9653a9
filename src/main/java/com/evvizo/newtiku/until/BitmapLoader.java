/*
 * Caches decoded drawable bitmaps by resource id in one process-wide instance, with both methods
 * synchronized on it.
 */
package com.evvizo.newtiku.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes drawable resources once and keeps them until release.
 */
public class BitmapLoader {

	private static final BitmapLoader instance = new BitmapLoader();
	private final Map<Integer, Bitmap> bitmaps = new HashMap<>();

	public static BitmapLoader getInstance() {
		return instance;
	}

	public synchronized Bitmap loadBitmap(int resId, Context context) {
		Bitmap bitmap = bitmaps.get(resId);
		// A recycled bitmap can no longer be drawn, so it is decoded again and replaces the entry.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			bitmaps.put(resId, bitmap);
		}
		return bitmap;
	}

	public synchronized void release() {
		// This only drops the references; the bitmaps are not recycled here.
		bitmaps.clear();
	}
}
