package com.evvizo.newtiku.until;

import android.content.Context;

import java.io.File;

/**
 * The app's folders. The cache folder is on external storage when there is one, so that other
 * apps (the crop activity) can write into it.
 */
public class FileCacheDirs {

	public static File getCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return mkdirs(dir != null ? dir : context.getCacheDir());
	}

	public static File getDownloadDir(Context context) {
		return mkdirs(new File(getCacheDir(context), "download"));
	}

	public static File getLogDir(Context context) {
		return mkdirs(new File(getCacheDir(context), "log"));
	}

	private static File mkdirs(File dir) {
		dir.mkdirs();
		return dir;
	}
}
