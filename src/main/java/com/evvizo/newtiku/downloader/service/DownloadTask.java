/*
 * start drives one download on the caller's thread: it resolves the size from the record or a HEAD
 * request, restores per-thread offsets through DownloadDao, submits one DownloadThread per block
 * to the manager's executor, then polls every PROGRESS_INTERVAL ms. Each poll sums the threads'
 * bytes, saves them, and reports progress, stop, error or finish through DownloadCallback. The
 * stopped flag is the only link from stop to that loop. init must run first so threadNum, savePath
 * and the DAO are set.
 */
package com.evvizo.newtiku.downloader.service;

import android.content.Context;
import android.util.SparseIntArray;

import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.downloader.model.VideoInfo;
import com.evvizo.newtiku.model.UserInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个视频的下载任务：取得文件大小，按线程数分块交给 DownloadThread，定时汇总进度写入下载表并回调；
 * stop 时保存进度，下载完成时只留下完成记录（threadId 3）。
 */
public class DownloadTask {

	/**
	 * errorCode 1: 下载线程连接或读写失败；2: 服务器没有给出文件（大小未知或内容不全）。
	 */
	public interface DownloadCallback {
		void onProgress(String fileUrl, int length, int finished, int speed, int progressPercent);

		void onStop(String fileUrl, int length, int finished, int speed, int progressPercent);

		void onFinish(String fileUrl);

		void onError(String fileUrl, int errorCode);
	}

	private static final int PROGRESS_INTERVAL = 500;
	/**
	 * Static, so setConnectTimeout changes the size request timeout for every task.
	 */
	private static int connectTimeout = 10000;

	private Context context;
	private String fileUrl;
	private VideoInfo info;
	private String savePath;
	private int threadNum;
	private int fileSize;
	private DownloadDao downloadDao;
	private DownloadThread[] threads;
	/**
	 * volatile because stop is called from another thread while start polls the flag.
	 */
	private volatile boolean stopped;

	public DownloadTask(Context context) {
		this.context = context;
	}

	public static int getConnectTimeout() {
		return connectTimeout;
	}

	public static void setConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setVideoInfo(VideoInfo info) {
		this.info = info;
	}

	public VideoInfo getInfo() {
		return info;
	}

	/**
	 * The name on disk, the same one the downloads list deletes and plays.
	 */
	public String getFileName() {
		return info.getFileName();
	}

	public String getSavePath() {
		return savePath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void init(Context ctx, String path, int threadNum, UserInfo user) {
		this.savePath = path;
		this.threadNum = threadNum;
		downloadDao = new DownloadDao(ctx);
	}

	/**
	 * Runs on the manager's task thread until the download stops, fails or finishes.
	 */
	public void start(DownloadCallback callback, UserInfo user) {
		String username = user.getUsername();
		String groupid = user.getGroupid();
		// 排队时已被停止的任务不再开始
		if (stopped) {
			// Reports the stored length with nothing done and speed -1, the not-running value.
			callback.onStop(fileUrl, info.getLength(), 0, -1, 0);
			return;
		}
		fileSize = info.getLength();
		if (fileSize <= 0) {
			fileSize = requestFileSize();
			if (fileSize <= 0) {
				callback.onError(fileUrl, 2);
				return;
			}
			info.setLength(fileSize);
		}
		SparseIntArray saved = downloadDao.queryThreadProgress(fileUrl, username, groupid);
		int[] offsets = new int[threadNum];
		// 每块向上取整，最后一块止于文件末尾
		int blockSize = (fileSize + threadNum - 1) / threadNum;
		threads = new DownloadThread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			// SparseIntArray.get returns 0 for a thread with no saved row, so such a thread starts
			// at the beginning of its block.
			offsets[i] = saved.get(i);
			threads[i] = new DownloadThread(this, i, blockSize, offsets[i]);
			DownloadManager.getInstance(context).getDownloadExecutor().execute(threads[i]);
		}

		int lastDone = done(offsets);
		long lastTime = System.currentTimeMillis();
		while (true) {
			try {
				Thread.sleep(PROGRESS_INTERVAL);
			} catch (InterruptedException e) {
				stopped = true;
			}
			if (stopped) {
				cancelThreads();
				downloadDao.updateThreadProgress(info, progress(offsets), username, groupid);
				int done = done(offsets);
				callback.onStop(fileUrl, fileSize, done, -1, percent(done));
				return;
			}
			boolean failed = false;
			boolean allFinished = true;
			for (DownloadThread thread : threads) {
				// A result code of 0 from any one thread fails the whole task.
				failed |= thread.getResultCode() == 0;
				allFinished &= thread.isFinished();
			}
			int done = done(offsets);
			if (failed) {
				cancelThreads();
				downloadDao.updateThreadProgress(info, progress(offsets), username, groupid);
				callback.onError(fileUrl, 1);
				return;
			}
			if (allFinished) {
				// 各块互不重叠，合计等于文件大小才算下完
				if (done >= fileSize) {
					downloadDao.deleteVideo(info, "yes", username, groupid);
					callback.onFinish(fileUrl);
				} else {
					downloadDao.updateThreadProgress(info, progress(offsets), username, groupid);
					callback.onError(fileUrl, 2);
				}
				return;
			}
			long now = System.currentTimeMillis();
			// Bytes since the last poll scaled to one second: 200000 bytes over 500 ms give 400000
			// bytes/s; max(1, …) avoids dividing by zero when two polls fall in the same
			// millisecond.
			int speed = (int) ((done - lastDone) * 1000L / Math.max(1, now - lastTime));
			lastDone = done;
			lastTime = now;
			downloadDao.updateThreadProgress(info, progress(offsets), username, groupid);
			callback.onProgress(fileUrl, fileSize, Math.min(done, fileSize), speed, percent(done));
		}
	}

	/**
	 * Any thread may call it; the task thread saves the progress and reports onStop.
	 */
	public void stop() {
		stopped = true;
	}

	private int requestFileSize() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(fileUrl).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// getContentLength gives -1 when the server sends no length, which start reports
				// as error 2.
				return conn.getContentLength();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return -1;
	}

	/**
	 * A thread reports its bytes only once it has connected, so until then its saved offset counts.
	 */
	private int threadDone(int i, int[] offsets) {
		return Math.max(threads[i].getDownloadedBytes(), offsets[i]);
	}

	private int done(int[] offsets) {
		int sum = 0;
		for (int i = 0; i < threads.length; i++) {
			sum += threadDone(i, offsets);
		}
		return sum;
	}

	private SparseIntArray progress(int[] offsets) {
		SparseIntArray progress = new SparseIntArray();
		for (int i = 0; i < threads.length; i++) {
			progress.put(i, threadDone(i, offsets));
		}
		return progress;
	}

	private int percent(int done) {
		// Example: 250 done of 1000 gives 25; multiplying as long keeps done*100 from overflowing
		// int for files over about 21 million bytes, and fileSize is above zero here because start
		// returned earlier otherwise.
		return (int) (Math.min(done, fileSize) * 100L / fileSize);
	}

	/**
	 * A thread counts its bytes after writing them, so the progress saved afterwards never runs
	 * ahead of the file.
	 */
	private void cancelThreads() {
		for (DownloadThread thread : threads) {
			thread.cancel();
		}
	}
}
