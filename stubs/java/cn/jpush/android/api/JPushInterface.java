// Stand-in for the JPush push SDK (cn.jpush.android.api): no push service is reachable here, so init only
// records in the log that the app asked for push.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	public static void init(Context context) {
		Log.i("JPushInterface", "push initialised for " + context.getPackageName());
	}
}
