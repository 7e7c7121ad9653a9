/*
 * Short-lived service started by DownService: on each start command it posts a foreground
 * notification under DownService.NOTIFICATION_ID, whose tap opens MainActivity, and then stops
 * itself at once. Calling startForeground inside onStartCommand meets the Android O rule for
 * services launched with startForegroundService.
 */
package com.evvizo.newtiku.downloader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.MainActivity;

/**
 * 显示前台通知后自行停止
 */
public class InnerService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showNotification();
		// Stopping right after startForeground ends this service, and START_NOT_STICKY keeps the
		// system from recreating it.
		stopSelf();
		return START_NOT_STICKY;
	}

	private void showNotification() {
		Notification notification;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel channel = new NotificationChannel("default", "default", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setLightColor(Color.GREEN);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			notification = new Notification.Builder(this,channel.getId()).setContentTitle("晨光视频正在运行").setContentText("视频下载中")
					.setSmallIcon(R.mipmap.icon).setContentIntent(pendingIntent).build();
		}else{
			notification = new Notification.Builder(this).setContentTitle("晨光视频正在运行").setContentText("视频下载中")
					.setSmallIcon(R.mipmap.icon).setContentIntent(pendingIntent).build();
		}
		// Uses DownService's id, so this notification shares the id of the one DownService posts.
		startForeground(DownService.NOTIFICATION_ID, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
