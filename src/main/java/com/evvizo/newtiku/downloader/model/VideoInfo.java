package com.evvizo.newtiku.downloader.model;

import java.io.Serializable;

/**
 * One download record (a row of the download table, or the sum of its thread rows). Sizes are
 * bytes as int. speed is bytes/s and -1 means "not running" (the list shows "等待下载").
 * Not the catalogue item (model.VideoInfo).
 */
public class VideoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileUrl;
	private String fileName;
	private String fileId;
	private String filePic;
	private int length;
	private int finished;
	private int threadId;
	private int speed = -1;

	public VideoInfo() {
	}

	public VideoInfo(String fileUrl, String fileName, String fileId, int length, int finished, String filePic) {
		this.fileUrl = fileUrl;
		this.fileName = fileName;
		this.fileId = fileId;
		this.length = length;
		this.finished = finished;
		this.filePic = filePic;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFilePic() {
		return filePic;
	}

	public void setFilePic(String filePic) {
		this.filePic = filePic;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}
}
