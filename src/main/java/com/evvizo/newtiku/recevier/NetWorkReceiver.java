package com.evvizo.newtiku.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at run time for ConnectivityManager.CONNECTIVITY_ACTION; tells its listener that the
 * network changed, and the listener looks at the new state itself.
 */
public class NetWorkReceiver extends BroadcastReceiver {

	public interface OnNetworkChangeListener {
		void onNetworkChanged();
	}

	private OnNetworkChangeListener listener;

	public void setOnNetworkChangeListener(OnNetworkChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onNetworkChanged();
		}
	}
}
