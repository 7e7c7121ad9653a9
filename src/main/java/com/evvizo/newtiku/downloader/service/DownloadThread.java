/*
 * Downloads one block of a remote file with an HTTP range request and writes it into the shared
 * local file at that block's offset. DownloadTask supplies the URL, size, save path and file name.
 * The constructor computes the byte range, and run fetches it chunk by chunk, transforming each
 * chunk before it is written. The task can poll progress, the finished flag and the result code,
 * and cancel stops the read loop between chunks.
 */
package com.evvizo.newtiku.downloader.service;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 每个任务里的子线程运行体
 *
 */
public class DownloadThread implements Runnable {

	private volatile boolean running;
	private boolean finished;
	private DownloadTask task;
	private int threadIndex = -1;
	private int initialOffset = 0;

	private int startPos = -1; // 线程开始位置
	private int endPos = -1; // 线程结束位置
	private int downloadedBytes = 0; // 已下载字节数
	private int resultCode = 1;

	/**
	 * Block i covers blockSize*i+initialOffset up to min((i+1)*blockSize, fileSize), end
	 * exclusive; for example, fileSize 1000, blockSize 400, index 2 and offset 50 give start 850
	 * and end 1000, so the last block is cut off at the end of the file.
	 */
	public DownloadThread(DownloadTask task, int threadIndex, int blockSize, int initialOffset) {
		this.task = task;
		this.threadIndex = threadIndex;
		int fileSize = task.getFileSize();
		startPos = (blockSize * threadIndex) + initialOffset;
		endPos = ((1 + threadIndex) * blockSize < fileSize) ? ((1 + threadIndex) * blockSize) : fileSize;
		this.initialOffset = initialOffset;
	}
	@Override
	public void run() {
		// An empty or already-completed range skips the network and is marked finished at once.
		if (startPos < endPos) {
			Log.e("start", "position:" + task.getInfo().getFileName() + " threadnum: " + threadIndex);
			running = true;
			finished = false;
			// 打开文件
			RandomAccessFile outfile = null;
			InputStream is = null;
			File f = new File(task.getSavePath());
			// mkdir creates only the last level of the path, so the parent of the save path must
			// already exist.
			if (!f.exists()) {
				f.mkdir();
			}
			File downloadFile = new File(f, task.getFileName());
			try {
				// 打开网络连接
				HttpURLConnection conn = (HttpURLConnection) new URL(task.getFileUrl()).openConnection();
				conn.setConnectTimeout(DownloadTask.getConnectTimeout());
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Referer", task.getFileUrl());
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				conn.setRequestProperty("Connection", "Keep-Alive");
				// HTTP byte ranges include their end byte, which is why endPos - 1 is sent.
				conn.setRequestProperty("Range", "bytes=" + startPos + "-" + (endPos - 1));
				conn.connect();
				Log.e("downurl", task.getSavePath());
				// 只收 206：200 是从 0 起的整个文件，写到本块位置会错位
				if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
					// 设置本地文件的开始写入位置
					outfile = new RandomAccessFile(downloadFile, "rwd");
					outfile.seek(startPos);
					is = conn.getInputStream();
					int len = 0;
					byte[] tmp = new byte[1024 * 10];
					// Counting starts at initialOffset, so the total includes bytes saved before a
					// resume.
					downloadedBytes = initialOffset;
					// running is checked after each read, so a cancel takes effect at the next
					// chunk boundary and leaves the block partly written.
					while (((len = is.read(tmp)) != -1) && running) {

						for (int i = 0; i < tmp.length; i++) {
							// Bytes are written to disk XORed with 18 rather than as received.
							tmp[i] ^= (byte) 18;
						}

						outfile.write(tmp, 0, len);
						downloadedBytes += len;
					}
				}

				// Also reached after a cancelled loop or a response other than 206, so finished
				// with result code 1 does not by itself mean the whole block was written.
				finished = true;
				running = false;
			} catch (IOException e) {
				e.printStackTrace();
				// After an IO failure the result is 0 and finished stays false.
				resultCode = 0;
			} finally {
				try {
					if (outfile != null) {
						outfile.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.e("end", "filename:" + task.getInfo().getFileName() + " threadnum: " + threadIndex);
			}
		} else {
			finished = true;
		}
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}

	public int getThreadIndex() {
		return threadIndex;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isActive(){
		return running;
	}
	/**
	 * Always returns false; the download loop sees the change at its next check.
	 */
	public boolean cancel() {
		running = false;
		return running;
	}
	public boolean isRunning() {
		return running;
	}
}
