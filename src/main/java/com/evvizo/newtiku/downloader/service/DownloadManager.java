/*
 * Keeps one shared manager that runs download tasks on a two-thread task pool, where each task is
 * first initialised and then started with the caller's save path, thread count, user and callback.
 * Tasks held in the shared list can be stopped by URL, and a second, six-thread pool is handed out
 * through getDownloadExecutor. Both pool sizes are read only when the manager is built, so size
 * setters must run before the first getInstance call.
 */
package com.evvizo.newtiku.downloader.service;

import android.content.Context;
import android.util.Log;

import com.evvizo.newtiku.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {

    private static DownloadManager instance;
    private Context context;
    private ExecutorService downloadExecutor;
    private ExecutorService taskExecutor;
    private List<DownloadTask> tasks;

    private static int downloadPoolSize = 6;
    private static int taskPoolSize = 2;

    public DownloadManager(Context context) {
        this.context = context;
        downloadExecutor = Executors.newFixedThreadPool(downloadPoolSize);
        taskExecutor = Executors.newFixedThreadPool(taskPoolSize);
        // 回调在任务线程上增删，列表在主线程上遍历
        tasks = new CopyOnWriteArrayList<DownloadTask>();
    }

    /**
     * Builds the manager on the first call only; later calls ignore their context and return that
     * first instance.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            Log.e("downloadmanager", "null");
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public Executor getDownloadExecutor() {
        return downloadExecutor;
    }

    public List<DownloadTask> getTasks() {
        return tasks;
    }

    public synchronized void startDownload(DownloadTask task, final String path, int threadNum, UserInfo userInfo,
                                           final DownloadTask.DownloadCallback callback) {
        submitDownload(task, path, threadNum, userInfo, callback);
    }

    /**
     * Stops only the first task whose file URL matches; if nothing matches, nothing happens.
     */
    public synchronized void stopTask(String url) {
        for (DownloadTask downloadTask : tasks) {
            if (downloadTask.getFileUrl().equals(url)) {
                downloadTask.stop();
                break;
            }
        }
    }

    /**
     * Returns at once; init and start run in that order on one task-pool thread, so start always
     * follows a finished init.
     */
    private synchronized void submitDownload(final DownloadTask task, final String path, final int threadNum, final UserInfo userInfo,
                                             final DownloadTask.DownloadCallback callback) {
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                task.init(context, path, threadNum, userInfo);
                task.start(callback, userInfo);
            }
        });
    }

    public static void setConnectTimeout(int timeout) {
        DownloadTask.setConnectTimeout(timeout);
    }

    /**
     * The pool is sized in the constructor, so this has no effect on an instance that already
     * exists.
     */
    public static void setDownloadPoolSize(int downloadPoolSize) {
        DownloadManager.downloadPoolSize = downloadPoolSize;
    }

}
