// Stand-in for the Bugly crash-report SDK (com.tencent.bugly:crashreport), whose real AAR uploads to an outside
// host and so can't run here. It writes the app's crashes to the device log instead.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

	/**
	 * Records uncaught exceptions in the log before the previous handler gets them.
	 */
	public static void initCrashReport(Context context, String appId, boolean debug) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof Reporter) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new Reporter(previous));
	}

	private static class Reporter implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler previous;

		Reporter(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			Log.e("CrashReport", "crash in " + thread.getName(), e);
			if (previous != null) {
				previous.uncaughtException(thread, e);
			}
		}
	}
}
