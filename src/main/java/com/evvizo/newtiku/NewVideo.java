/*
 * Sets up app-wide services on start: it initializes AppManager with itself, stores the
 * application context in Constant, starts crash reporting and push messaging, then publishes
 * itself as the static instance. It lazily owns one Volley request queue and two image loaders
 * built on that queue, one backed by a disk cache and one by an in-memory cache. Requests are
 * tagged before they are queued so cancelAll can drop them by tag.
 */
package com.evvizo.newtiku;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tencent.bugly.crashreport.CrashReport;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.Question;
import com.evvizo.newtiku.until.DiskImageCache;
import com.evvizo.newtiku.until.MemoryImageCache;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewVideo extends MultiDexApplication {
	public static String categoryCode;

	public final static String TAG = NewVideo.class.getSimpleName();


	public static  Map<Integer, List<Question>> questionsByType;
	private RequestQueue requestQueue;

	private static NewVideo instance;
	private ImageLoader imageLoader;
	private ImageLoader localImageLoader;

	public static NewVideo getInstance() {
		return instance;
	}

	
	
	@Override
	public void onCreate() {
		super.onCreate();

		AppManager.init(this);
		Constant.Global_Context = this.getApplicationContext();
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		JPushInterface.init(this);

		// The instance is set last, so getInstance returns null until the setup calls above have
		// finished.
		instance = this;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		// Called only for its side effect: it makes sure requestQueue exists before the loader
		// below reads the field directly.
		getRequestQueue();

		if (imageLoader == null) {
			imageLoader = new ImageLoader(requestQueue, new DiskImageCache(
					Constant.Global_Context));
		}
		return imageLoader;
	}

	public ImageLoader getLocalImageLoader() {
		getRequestQueue();

		if (localImageLoader == null) {
			localImageLoader = new ImageLoader(requestQueue, new MemoryImageCache());
		}
		return localImageLoader;
	}

	/**
	 * With a null or empty tag the request falls back to TAG, the same tag the one-argument
	 * overload always sets.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);

		getRequestQueue().add(req);
	}

	/**
	 * Does nothing if no request has ever been queued, because the queue is created only on first
	 * use.
	 */
	public void cancelAll(Object tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	/**
	 * Scans the running processes for the current pid and returns its name, or null if none
	 * matches.
	 */
	private static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		String processName = null;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == pid) {
				processName = process.processName;
				break;
			}
		}
		return processName;
	}

	/**
	 * Returns the name of the process with the given pid only if that name also resolves to an
	 * installed package; otherwise it returns the empty string.
	 */
	private String getProcessName(int pid) {
		String processName = "";
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		Iterator<RunningAppProcessInfo> processInfoIterator = manager
				.getRunningAppProcesses().iterator();
		PackageManager pm = this.getPackageManager();
		while (processInfoIterator.hasNext()) {
			RunningAppProcessInfo info = processInfoIterator.next();
			try {
				if (info.pid == pid) {
					// throws when the process name is not an installed package
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

}
