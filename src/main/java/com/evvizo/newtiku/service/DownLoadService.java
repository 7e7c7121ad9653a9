/*
 * Downloads an APK from the URL in the start intent to a fixed file in the app's download
 * directory, shows progress in a foreground notification, then launches the package installer.
 * onHandleIntent sets the path, URL and notification manager, builds the notification, then starts
 * downloadTask on its own thread and joins it, so each intent is handled to completion before the
 * next. The download thread and installApk share notificationBuilder, notificationManager and the
 * progress fields with the service, and the builder must exist before either of them runs.
 */
package com.evvizo.newtiku.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.until.FileCacheDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadService extends IntentService {

    public static final String EXTRA_APK_URL = "apkUrl";
    private static final String TAG = "DownLoadService";
    private static final String CHANNEL_ID = "19172439";
    private static final String CHANNEL_NAME = "zhongyushipin";
    private String downloadUrl;//下载路径
    private String filePath;  //下载到本地的文件路径
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * The read loop in downloadTask keeps going only while this is false.
     */
    private Boolean stopped = false;
    private Thread downloadThread = null;
    /**
     * Percentage just computed, and the one last pushed to the notification; comparing them keeps
     * each multiple of 5 from being posted more than once.
     */
    private int progress = 0;
    private int lastProgress = 0;
    /**
     * Shared by startForeground, notify and cancel, so each call replaces or removes the same
     * notification.
     */
    private int NOTIFICATION_ID = 19172439;

    public DownLoadService() {
        super("");
    }

    public DownLoadService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Fixed file name: each download overwrites the file left by the previous one.
        filePath = (FileCacheDirs.getDownloadDir(this)).getPath() + "/newtiku.apk";
        downloadUrl = intent.getStringExtra(EXTRA_APK_URL);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);     //获取系统服务
        // Creates notificationBuilder; updateNotification and the download thread use it, so this
        // call must come first.
        startForegroundNotification();
        updateNotification();
        startDownload();
    }

    private void startDownload() {
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
        // onHandleIntent returns, and the service stops, only once the download has ended.
        try {
            downloadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private Runnable downloadTask = new Runnable() {

        @Override
        public void run() {

            HttpURLConnection connection = null;
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {
                URL url = new URL(downloadUrl);     //使用字符串表示的下载路径，创建了一个URL对象
                connection = (HttpURLConnection) url.openConnection();    //打开网络连接,强转成Http协议连接
                connection.setDoInput(true);        //使用URL连接进行输入。
                // Asks for an uncompressed body, so getContentLength reports the number of bytes
                // actually read below rather than a compressed size.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();               //打开连接
                int length = connection.getContentLength();     //获取下载apk的总字节数
                Log.e(TAG, "总字节数:" + length);
                is = connection.getInputStream();   //获取输入流
                File file = new File(filePath);                 //存放下载apk的路径
                fileOutputStream = new FileOutputStream(file);   //将下载的apk写入路径文件中
                byte[] buffer = new byte[1024];     //缓冲大小
                int len = 0;                        //每次读取的长度
                int downlen = 0;                    //已下载的总长度
                do {
                    len = is.read(buffer);
                    downlen = downlen + len;
                    // Bytes so far over the total: 500,000 of 2,000,000 bytes gives 0.25 × 100 =
                    // 25.
                    progress = (int) ((downlen / (float) length) * 100);
                    Log.e(TAG, "下载字节:" + progress);
                    // A read that leaves the value at 25 posts nothing; the next post comes only
                    // when it reaches 30.
                    if (progress % 5 == 0 && progress != lastProgress) {       //下载百分比按5的倍数才更新通知
                        lastProgress = progress;
                        notificationBuilder.setProgress(100, progress, false);
                        updateNotification();
                    }
                    // read returns -1 at end of stream; the notification switches to the finished
                    // text, drops its bar and becomes dismissible, and installApk runs before the
                    // loop exits.
                    if (len == -1) {
                        notificationBuilder.setContentText(getString(R.string.downed))
                                .setProgress(0, 0, false)
                                .setOngoing(false)
                                .setAutoCancel(true);
                        updateNotification();
                        installApk();
                        break;
                    } else {
                        fileOutputStream.write(buffer, 0, len);
                    }
                } while (!stopped);

            } catch (MalformedURLException e) {
                // A malformed URL is only logged; the notification keeps its current state.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Network or file errors end the download with a dismissible notification showing
                // the error text.
                notificationBuilder.setContentText(getString(R.string.http_error))
                        .setProgress(0, 0, false)
                        .setOngoing(false)
                        .setAutoCancel(true);
                updateNotification();
            } finally {
                // Runs on every exit path, including the normal break after installApk.
                try {
                    if (is != null) is.close();
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) connection.disconnect();
            }
        }
    };

    /**
     * Re-posts the notification for messages whose what is 1; other codes are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    updateNotification();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hands the downloaded file to the system installer, clears the progress notification and
     * stops the service; if the file is missing it returns without doing any of this.
     */
    private void installApk() {

        File apkFile = new File(filePath);

        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", apkFile);//在AndroidManifest中的android:authorities值
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(apkFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
        notificationBuilder.setContentIntent(pi);
        startActivity(intent);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setAutoCancel(true);
        notificationManager.cancel(NOTIFICATION_ID);
        stopSelf();
    }

    /**
     * Builds the ongoing 0–100 progress notification and promotes the service to the foreground
     * with it; on Android 8.0 and later a channel with lights, badge, vibration and sound turned
     * off is created first, because notifications there need one.
     */
    private void startForegroundNotification() {
        //使用Notification显示下载进度，并以前台服务运行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(false);
            mChannel.setShowBadge(false);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.downing));
            notificationBuilder.setProgress(100, 0, false);
            notificationBuilder.setOngoing(true);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.downing));
            notificationBuilder.setProgress(100, 0, false);
            notificationBuilder.setOngoing(true);
        }
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Re-posts the builder's current state under the shared ID, replacing what is shown.
     */
    private void updateNotification() {
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
