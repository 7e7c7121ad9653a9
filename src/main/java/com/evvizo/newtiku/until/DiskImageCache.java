/*
 * Adds a file layer under the memory cache. Reads try memory first, then the PNG file, and a
 * decoded file is put back into memory. Writes go to both layers.
 */
package com.evvizo.newtiku.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps images in memory and as PNG files in the cache folder, so they survive a restart.
 */
public class DiskImageCache extends MemoryImageCache {

	private final File dir;

	public DiskImageCache(Context context) {
		dir = new File(FileCacheDirs.getCacheDir(context), "images");
		dir.mkdirs();
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = super.getBitmap(url);
		File file = fileOf(url);
		// The file is read only on a memory miss, and a file that fails to decode still returns
		// null.
		if (bitmap == null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				super.putBitmap(url, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		super.putBitmap(url, bitmap);
		try {
			FileOutputStream out = new FileOutputStream(fileOf(url));
			// PNG ignores the quality value. A failed file write is only logged, and the memory
			// copy is kept.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private File fileOf(String url) {
		// Files are named by the URL's hashCode, so two URLs with equal hashes share one file.
		return new File(dir, String.valueOf(url.hashCode()));
	}
}
