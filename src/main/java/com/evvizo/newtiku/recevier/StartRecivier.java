/*
 * Posts a single reminder notification each time the broadcast arrives. The id is fixed, so a new
 * reminder replaces one still showing instead of adding a second.
 */
package com.evvizo.newtiku.recevier;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.MainActivity;

/**
 * 每日学习提醒：NotificationService 设定的闹钟到点时收到 recivier.startRecivier，显示提醒通知，点开进入主界面。
 */
public class StartRecivier extends BroadcastReceiver {

	private static final String CHANNEL_ID = "remind";
	private static final int NOTIFICATION_ID = 20;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8, a notification posted to a channel that does not exist is not shown.
		// Creating the channel again on a later broadcast keeps the existing channel and only
		// updates its name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.remind_title), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent open = new Intent(context, MainActivity.class);
		// A receiver's context has no task of its own, so starting an activity from it needs
		// NEW_TASK.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
		// Auto-cancel removes the reminder from the shade once it is tapped.
		manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.mipmap.icon)
				.setContentTitle(context.getString(R.string.remind_title))
				.setContentText(context.getString(R.string.remind_text))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build());
	}
}
