/*
 * Static, stateless checks on device capabilities: camera feature, GPS provider, active network
 * and external storage state. createImageFile uses the mounted check before building an empty JPEG
 * file in a subfolder of the public Pictures directory. Each call queries the system afresh, and
 * nothing is cached between calls.
 */
package com.evvizo.newtiku.until;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DeviceUtils {
	private static String TAG = "DevicesUtil";
	/**
	 * 检测设备是否存在Camera硬件
	 */
	public static boolean hasCamera(Context context) {
		if (context
				.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Log.d(TAG, "this device has a camera!!!!!");
			return true;
		} else {
			// 设备不存在摄像头
			Log.d(TAG, "no camera on this device!!!!!");
			return false;
		}
	}

	/**
	 * 检测GPS是否EnAble
	 */
	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 检测网络是否可用
	 * */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is called twice. A null result means there is no active network,
		// which yields false.
		return connectivity.getActiveNetworkInfo() != null ? connectivity
				.getActiveNetworkInfo().isAvailable() : false;
	}


	// 判断该存储是否可用（有可能是SD卡或外部存储设备）
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Only a fully mounted state counts here. A read-only mount returns false here but true in
		// isExternalStorageReadable.
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	// 判断是否可以读取SD卡
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	public static File createImageFile() {
		// 以当前秒数命名图片文件
		String imageFileName = String.format("%d", System.currentTimeMillis() / 1000);
		imageFileName += ".jpg";
		File image = null;
		if (isExternalStorageMounted()) {
			File storaggeDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File fileDir = new File(storaggeDir.getAbsolutePath(),
					"fhPictures");
			Log.d(TAG, fileDir.getAbsolutePath());
			// mkdirs creates any missing parents. Because of that, mkdir on the next line returns
			// false for the now-existing folder, and isDirectory is what decides.
			fileDir.mkdirs();
			if (fileDir.mkdir() || fileDir.isDirectory()) {
				Log.d(TAG, "fileDir.mkdir");
				image = new File(fileDir, imageFileName);
				try {
					// A creation failure is only printed, and the File object is still returned.
					image.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, image == null ? "image == null" : "image != null");
		}
		// Null when external storage is not mounted or the folder is neither created nor present.
		return image;
	}
}
