/*
 * Keeps a local VideoProxyServer alive as a foreground service for video playback. onCreate shows
 * the foreground notification, registers SeekReceiver for ACTION_SEEK_TO_POSITION broadcasts and
 * starts the proxy over the cache's .downloads folder; onDestroy stops the proxy and unregisters
 * the receiver. Each seek broadcast carries a byte position that is passed on to the proxy's
 * seekTo.
 */
package com.evvizo.newtiku.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.until.FileCacheDirs;

import java.io.File;

public class LocalVideoReadByStreamService extends Service {

    /**
     * Int extra holding the byte offset to seek to; a missing value becomes 0.
     */
    public static final String EXTRA_POSITION = "position";
    public static final String ACTION_SEEK_TO_POSITION = "seekToPosition";
    private static final int NOTIFICATION_ID = 81293402;
    private VideoProxyServer videoServer;
    private SeekReceiver seekReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundWithNotification();
        seekReceiver = new SeekReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SEEK_TO_POSITION);
        registerReceiver(seekReceiver, filter);
        // Building the proxy starts its listener at once; only files under this folder are served.
        videoServer = new VideoProxyServer(new File(FileCacheDirs.getCacheDir(this), ".downloads"));
    }

    /**
     * Android 8.0 and later need a channel before a notification can be posted, so one is created
     * there; on every version, tapping the notification opens MainActivity.
     */
    private void startForegroundWithNotification() {
        Notification notification;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("default", "default", importance);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this, notificationChannel.getId())
                    .setContentTitle("中域视频正在运行")
                    .setContentText("视频下载中")
                    .setSmallIcon(R.mipmap.icon)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContentTitle("中域视频正在运行")
                    .setContentText("视频下载中")
                    .setSmallIcon(R.mipmap.icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which rebuilds
        // the proxy through onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop() cancels the listener and every open stream.
        if (videoServer != null) {
            videoServer.stop();
        }
        if (seekReceiver != null) {
            unregisterReceiver(seekReceiver);
        }
    }

    private class SeekReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Moves the first stream still in the proxy's list; with no active stream nothing
            // happens.
            videoServer.seekTo(intent.getIntExtra(EXTRA_POSITION, 0));
        }
    }
}
