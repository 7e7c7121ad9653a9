/*
 * Foreground service that turns start and stop intents into download tasks and reports their
 * progress as broadcasts. A start intent records the video's rows through DownloadDao, then
 * creates a DownloadTask, adds it to DownloadManager's shared task list and starts it with a
 * callback; a stop intent asks DownloadManager to stop the task for that url. The callback relays
 * progress, stop, finish and error as broadcasts carrying the url, removes ended tasks from the
 * list, and stops the service once the list is empty.
 */
package com.evvizo.newtiku.downloader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.downloader.model.VideoInfo;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.until.ToastUtil;

/**
 * 下载服务
 */
public class DownService extends Service {

	public static final String ACTION_START = "ACTION_START";
	public static final String ACTION_STOP = "ACTION_STOP";
	public static final String ACTION_RECEIVER_STOP = "RECEVER_STOP";
	public static final String ACTION_UPDATE = "ACTION_UPDATE";
	public static final String ACTION_FINISHED = "ACTION_FINISHED";
	/**
	 * EXTRA_VIDEO_INFO carries a Serializable VideoInfo in start and stop intents; the other keys
	 * label values on the outgoing broadcasts.
	 */
	public static final String EXTRA_VIDEO_INFO = "VIDEOINFO";
	public static final String EXTRA_VIDEO_PERCENT = "VIDEO_PERCENT";
    public static final String EXTRA_VIDEO_SIZE = "VIDEO_SIZE";
    public static final String EXTRA_VIDEO_DOWNSIZE = "VIDEO_DOWNSIZE";
    public static final String EXTRA_VIDEO_URL = "VIDEOURL";
    public static final String EXTRA_VIDEO_SPEED = "VIDEO_SPEED";
    /**
     * Passed to DownloadManager.startDownload; DownloadDao separately hard-codes 3 as its thread
     * row count and as the finished marker.
     */
    public static final int MAX_THREADS = 3;
	/**
	 * InnerService posts its notification under this same id.
	 */
	public static final int NOTIFICATION_ID = 101293882;
	private DownloadManager downloadManager;
	private DownloadDao downloadDao;
	private PreferenceStore cacheManager;
	private UserInfo userInfo;
	/**
	 * Bound to the main looper so onError can show toasts on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}



	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A null intent is ignored and nothing is started.
		if (intent != null) {
			downloadManager = DownloadManager.getInstance(getApplicationContext());
			cacheManager = PreferenceStore.getInstance();
			// Read on every command; username and groupid scope the database rows and the download
			// path.
			userInfo = (UserInfo) cacheManager.readObject(getApplicationContext(), "userinfos");
			VideoInfo videoInfo = (VideoInfo) intent.getSerializableExtra(EXTRA_VIDEO_INFO);
			if (intent.getAction().equals(ACTION_START)) {
				downloadDao = new DownloadDao(getApplicationContext());
				// Rows are recorded before the storage check, so a start with no mounted storage
				// still leaves three zero-progress thread rows for a new video.
				downloadDao.insertIfAbsent(videoInfo, userInfo.getUsername(), userInfo.getGroupid());
				if (isSdCardMounted()) {
					// A url already in the task list is not started twice; the repeated start
					// returns here.
					for (DownloadTask item : downloadManager.getTasks()) {
						if (item.getFileUrl().equals(videoInfo.getFileUrl())) {
							return START_NOT_STICKY;
						}
					}
					Log.e("loaders",String.valueOf(downloadManager.getTasks().size()));
					DownloadTask task = new DownloadTask(getApplicationContext());
					task.setFileUrl(videoInfo.getFileUrl());
					task.setVideoInfo(videoInfo);
					// Added before starting so the callbacks below can find and remove it by url.
					downloadManager.getTasks().add(task);
					startDownload(task, userInfo);
				}else{
					ToastUtil.showToast(getApplicationContext(), "未检测到sd卡");
				}
			} else if(intent.getAction().equals(ACTION_STOP)){
				Log.e("ACTION_STOP","ACTION_STOP");
				Log.e("service",videoInfo.getFileUrl());
				// The service removes the list entry only when a callback below reports stop,
				// finish or error.
				downloadManager.stopTask(videoInfo.getFileUrl());
			}
		}
		return START_NOT_STICKY;
	}

	public void startDownload(DownloadTask task, UserInfo userInfo) {
		// The output path is derived from the username and groupid.
		String output = CommonUtil.getDownloadPath(getApplicationContext(), userInfo.getUsername(), userInfo.getGroupid());
		downloadManager.startDownload(task, output, MAX_THREADS, userInfo, new DownloadTask.DownloadCallback() {
			@Override
			public void onProgress(String fileUrl, int length, int finished, int speed, int progress) {
				// Values are relayed unchanged; receivers tell videos apart by EXTRA_VIDEO_URL.
				Intent i = new Intent();
				i.setAction(ACTION_UPDATE);
				i.putExtra(EXTRA_VIDEO_PERCENT, progress);
				i.putExtra(EXTRA_VIDEO_SIZE, length);
				i.putExtra(EXTRA_VIDEO_DOWNSIZE, finished);
				i.putExtra(EXTRA_VIDEO_URL, fileUrl);
				i.putExtra(EXTRA_VIDEO_SPEED, speed);
				getApplicationContext().sendBroadcast(i);
			}

			@Override
			public void onStop(String fileUrl, int length, int finished,int speed, int progress) {
				// Removes the first task with this url from the shared list, which lets a later
				// start of the same url pass the duplicate check.
				for(int i = 0; i< downloadManager.getTasks().size(); i++){
					if(downloadManager.getTasks().get(i).getFileUrl().equals(fileUrl)){
						Log.e("stop",downloadManager.getTasks().get(i).getFileName());
						downloadManager.getTasks().remove(i);
						Log.e("downloaders",String.valueOf(downloadManager.getTasks().size()));
						break;
					}
				}
				Intent i = new Intent();
				// Stop and error both use RECEVER_STOP, so receivers cannot tell them apart by
				// action alone.
				i.setAction(ACTION_RECEIVER_STOP);
				i.putExtra(EXTRA_VIDEO_URL, fileUrl);
				getApplicationContext().sendBroadcast(i);
				// With no tasks left the service stops, which also removes its foreground
				// notification.
				if(downloadManager.getTasks().size() == 0){
					stopSelf();
				}
			}

			@Override
			public void onFinish(String fileUrl) {
				for(int i = 0; i< downloadManager.getTasks().size(); i++){
					if(downloadManager.getTasks().get(i).getFileUrl().equals(fileUrl)){
						Log.e("finish",downloadManager.getTasks().get(i).getFileName());
						downloadManager.getTasks().remove(i);
						Log.e("downloaders",String.valueOf(downloadManager.getTasks().size()));
						break;
					}
				}
				Intent i = new Intent();
				i.setAction(ACTION_FINISHED);
				i.putExtra(EXTRA_VIDEO_URL, fileUrl);
				getApplicationContext().sendBroadcast(i);
				if(downloadManager.getTasks().size() == 0){
					stopSelf();
				}
			}

			@Override
			public void onError(String fileUrl, final int errorCode) {
				for(int i = 0; i< downloadManager.getTasks().size(); i++){
					if(downloadManager.getTasks().get(i).getFileUrl().equals(fileUrl)){
						Log.e("error",downloadManager.getTasks().get(i).getFileName());
						downloadManager.getTasks().remove(i);
						break;
					}
				}
				Intent i = new Intent();
				i.setAction(ACTION_RECEIVER_STOP);
				i.putExtra(EXTRA_VIDEO_URL, fileUrl);
				getApplicationContext().sendBroadcast(i);
				// 与 onStop、onFinish 一样，没有任务时结束前台服务
				if(downloadManager.getTasks().size() == 0){
					stopSelf();
				}
				// The callback may run off the main thread, so the toast is posted to the main
				// looper.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Codes 1 to 3 map to string resources; any other code shows nothing.
						switch (errorCode){
							case 1:
								ToastUtil.showToast(getApplicationContext(),R.string.error1); break;
							case 2:
								ToastUtil.showToast(getApplicationContext(),R.string.error2); break;
							case 3:
								ToastUtil.showToast(getApplicationContext(),R.string.error3); break;
							default:
								break;
						}
					}
				});
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("service","destroy");
	}
	
	/**
	 * 判断Sdcard是否挂载
	 * @return
	 */
	public boolean isSdCardMounted(){
			// Only MEDIA_MOUNTED counts; read-only media or any other state makes a start show a
			// toast instead of downloading.
			return  Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); 
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The foreground notification is posted on creation, before the first command, and only
		// then is InnerService started.
		showNotification();
		startInnerService();
	}

	private void showNotification() {
		Notification notification;
		// From Android O notifications require a channel, so one is created before building.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel channel = new NotificationChannel("default", "default", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setLightColor(Color.GREEN);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			notification = new Notification.Builder(this,channel.getId()).setContentTitle("晨光视频正在运行").setContentText("视频下载中").setSmallIcon(R.mipmap.icon).build();
		}else{
			notification = new Notification.Builder(this).setContentTitle("晨光视频正在运行").setContentText("视频下载中").setSmallIcon(R.mipmap.icon).build();
		}
		startForeground(NOTIFICATION_ID, notification);
	}

	private void startInnerService() {
		Intent intent = new Intent(this, InnerService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// From Android O a service started this way must call startForeground soon after
			// starting, which InnerService does in onStartCommand.
			startForegroundService(intent);
		}else{
			startService(intent);
		}
	}
}
