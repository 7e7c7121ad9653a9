/*
 * Stores download progress for videos in the SQLite download table and reads it back as progress
 * maps and VideoInfo lists. A video being downloaded has three rows, threadId 0 to 2, created
 * together by insertIfAbsent, and a video recorded as finished has a single threadId 3 row; rows
 * are scoped by username and groupid. Methods open the shared database through DatabaseManager and
 * pair that with closeDatabase, except insertThreadRows, which leaves closing to its caller, and
 * existsDownload, which uses a handle passed in. Queries for unfinished videos merge each video's
 * per-thread rows into one VideoInfo.
 */
package com.evvizo.newtiku.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseIntArray;

import com.evvizo.newtiku.downloader.model.VideoInfo;
import com.evvizo.newtiku.downloader.service.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存线程的下载进度
 */
public class DownloadDao {
	private DownloadDbHelper downloadDbHelper;
	/**
	 * Reference-counted opener shared by all DAOs; each open must be paired with one close, or the
	 * shared connection closes early or stays open.
	 */
	private DatabaseManager mManager;
	public DownloadDao(Context context){
		// Both getInstance calls return process-wide singletons, so every DownloadDao shares one
		// helper and one open count.
		downloadDbHelper = DownloadDbHelper.getInstance(context);
		mManager = DatabaseManager.getInstance(downloadDbHelper);
	}
	
	/**
	 * 查询文件的下载进度
	 * @param fileUrl
	 * @return
	 */
	public synchronized SparseIntArray queryThreadProgress(String fileUrl,String username,String groupid){
		// Maps threadId to the finished column for rows 0 to 2 only, so a finished threadId 3 row
		// never appears; rows (0,120) and (1,80) give {0:120, 1:80}, and no matching rows give an
		// empty map.
		SQLiteDatabase db = mManager.openWritableDatabase();
		Cursor cursor = db.rawQuery("select * from "+DownloadDbHelper.DB_NAME_TABLE+" "+
                " where fileUrl=? and threadId<? and username=? and groupid=?",
				new String[]{fileUrl,String.valueOf(3),username,groupid});
		SparseIntArray mProgress = null ;
		if(null != cursor){
			mProgress = new SparseIntArray();
			while (cursor.moveToNext()) {
				int threadId = cursor.getInt(cursor.getColumnIndex("threadId"));
				int downloadProgress = cursor.getInt(cursor.getColumnIndex("finished"));
				mProgress.put(threadId, downloadProgress);
			}
			cursor.close();
			mManager.closeDatabase();
		}else{
			cursor.close();
			mManager.closeDatabase();
		}

		return mProgress;
	}
	
	/**
	* 查询未下载完成的视频
	* @return
	*/
	public synchronized List<VideoInfo> queryUnfinishedVideos(String username, String groupid){

		String groupFileId = "";
		VideoInfo mVideoInfo=null;
		SQLiteDatabase db = mManager.openWritableDatabase();
		Cursor cursor = db.rawQuery("select * from "+DownloadDbHelper.DB_NAME_TABLE+" where username=? and groupid=?",new String[]{username,groupid});
		List<VideoInfo> mList=new ArrayList<>();
		List<VideoInfo> uList =new ArrayList<>();
		int finished = 0;
		if(null != cursor){
			while (cursor.moveToNext()) {
				VideoInfo mInfo=new VideoInfo();
				mInfo.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
				mInfo.setLength(cursor.getInt(cursor.getColumnIndex("length")));
				mInfo.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
				mInfo.setFilePic(cursor.getString(cursor.getColumnIndex("filePic")));
				mInfo.setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")));
				mInfo.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
				mInfo.setThreadId(cursor.getInt(cursor.getColumnIndex("threadId")));
                // Keeps only per-thread rows; the threadId 3 row of a finished video is dropped,
                // so a video with only that row is not returned.
                if(mInfo.getThreadId() < 3){
					uList.add(mInfo);
				}
			}
			// 按fileId合并各线程记录，累加已下载量
			for (VideoInfo item : uList){
				// Rows merge only while consecutive rows share a fileId, in cursor order; the
				// first row object of each run becomes the result and holds the running sum.
				// Example: A:100, A:200, A:300, B:50 give A with finished 600 and B with 50.
				if (!item.getFileId().equals(groupFileId)){
					if (mVideoInfo != null) {
						Log.e("downloadprogress",mVideoInfo.getFileUrl());
						mList.add(mVideoInfo);
					}
					// Resetting the sum at each new fileId keeps one video's progress from
					// carrying into the next.
					finished = item.getFinished();
					mVideoInfo = item;
				} else {
					finished += item.getFinished();
					mVideoInfo.setFinished(finished);
				}
				groupFileId = item.getFileId();
			}
			// The last run has no following change of fileId to flush it, so it is added here;
			// with no kept rows the list stays empty.
			if (mVideoInfo !=null){
				Log.e("fileurl",mVideoInfo.getFileUrl());
				mList.add(mVideoInfo);
			}
		}
			cursor.close();
			mManager.closeDatabase();

		Log.e("loadingsize",String.valueOf(mList.size()));
		return mList;
	}
	
	/**
	 * 查询已下载完的视频
	 * @return
	 */
	public synchronized List<VideoInfo> queryFinishedVideos(String username, String groupid){
		SQLiteDatabase db = mManager.openWritableDatabase();
		// threadId 3 marks a finished video, so each matching row becomes one entry without
		// merging.
		Cursor cursor = db.rawQuery("select * from "+DownloadDbHelper.DB_NAME_TABLE+" where threadId=? and username=? and groupid=?",
				new String[]{String.valueOf(3),username,groupid});
		List<VideoInfo> mList=new ArrayList<VideoInfo>();
		if(null != cursor){
			while (cursor.moveToNext()) {
				VideoInfo mInfo=new VideoInfo();
				mInfo.setThreadId(cursor.getInt(cursor.getColumnIndex("threadId")));
				mInfo.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
				mInfo.setLength(cursor.getInt(cursor.getColumnIndex("length")));
				mInfo.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
				mInfo.setFilePic(cursor.getString(cursor.getColumnIndex("filePic")));
				mInfo.setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")));
				mInfo.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
				mList.add(mInfo);
			}
		}
		cursor.close();
		mManager.closeDatabase();
		return mList;
	}
	
	/**
	 * 按地址和文件名查询下载完的视频
	 * @return
	 */
	public synchronized VideoInfo queryVideo(String fileUrl,String fileName,String username,String groupid){
		SQLiteDatabase db = mManager.openWritableDatabase();
		Cursor cursor = db.rawQuery("select * from "+DownloadDbHelper.DB_NAME_TABLE+" where threadId=? and fileUrl=? and filename=? and username=? and groupid=?",
				new String[]{String.valueOf(3),fileUrl,fileName,username,groupid});
		// Stays null when nothing matches; with several matches each pass replaces mInfo, so the
		// last row returned wins.
		VideoInfo mInfo = null;
		if(null != cursor){
			while (cursor.moveToNext()) {
				mInfo=new VideoInfo();
				mInfo.setThreadId(cursor.getInt(cursor.getColumnIndex("threadId")));
				mInfo.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
				mInfo.setLength(cursor.getInt(cursor.getColumnIndex("length")));
				mInfo.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
				mInfo.setFilePic(cursor.getString(cursor.getColumnIndex("filePic")));
				mInfo.setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")));
				mInfo.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
			}
		}
		cursor.close();
		mManager.closeDatabase();
		return mInfo;
	}
	
	/**
	 * 统计该视频未完成的线程记录数
	 * @return
	 */
	public synchronized int countUnfinishedVideos(String fileUrl,String fileName){
		SQLiteDatabase db = mManager.openWritableDatabase();
		// Unlike the other queries this one is not narrowed by username or groupid, so thread rows
		// of every user and group with this url and name are counted; one user's download in
		// progress adds three.
		Cursor cursor = db.rawQuery("select * from "+DownloadDbHelper.DB_NAME_TABLE+" where threadId<? and fileUrl=? and filename=?",
				new String[]{String.valueOf(3),fileUrl,fileName});
		List<VideoInfo> mList=new ArrayList<VideoInfo>();
		if(null != cursor){
			while (cursor.moveToNext()) {
				VideoInfo mInfo=new VideoInfo();
				mInfo.setThreadId(cursor.getInt(cursor.getColumnIndex("threadId")));
				mInfo.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
				mInfo.setLength(cursor.getInt(cursor.getColumnIndex("length")));
				mInfo.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
				mInfo.setFilePic(cursor.getString(cursor.getColumnIndex("filePic")));
				mInfo.setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")));
				mInfo.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
				mList.add(mInfo);
			}
		}
		cursor.close();
		mManager.closeDatabase();
		return mList.size();
	}
	
	/**
	 * 查询下载完的视频
	 * @return
	 */
	public synchronized VideoInfo queryFinishedVideo(String fileUrl,String username, String groupid){
		SQLiteDatabase db = mManager.openWritableDatabase();
		Cursor cursor = db.rawQuery("select * from "+DownloadDbHelper.DB_NAME_TABLE+" where threadId=? and fileUrl=? and username=? and groupid=?",
				new String[]{String.valueOf(3),fileUrl,username,groupid});
		// Created before the query, so callers always get an object: with no match it keeps
		// VideoInfo's default field values, and with several matches the last row's values win.
		VideoInfo mInfo = new VideoInfo();
		if(null != cursor){
			while (cursor.moveToNext()) {
				mInfo.setThreadId(cursor.getInt(cursor.getColumnIndex("threadId")));
				mInfo.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
				mInfo.setLength(cursor.getInt(cursor.getColumnIndex("length")));
				mInfo.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
				mInfo.setFilePic(cursor.getString(cursor.getColumnIndex("filePic")));
				mInfo.setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")));
				mInfo.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
			}
		}
		cursor.close();
		mManager.closeDatabase();
		return mInfo;
	}	
	
	public synchronized void updateFinished(String finished){
		SQLiteDatabase db = mManager.openWritableDatabase();
		ContentValues values = new ContentValues();
        values.put("finished", finished);
        db.update(DownloadDbHelper.DB_NAME_TABLE, values, "finished=?", new String[] { finished });
        mManager.closeDatabase();
    }
	
	/**
	 * 插入下载记录
	 * @param info
	 * @param threadId
	 */
	public synchronized void insertThreadRows(VideoInfo info, int threadId, String username, String groupid){
		Log.e("getFilePic",info.getFilePic());
		// A positive threadId inserts that single row; zero or negative inserts threads 0, 1 and
		// 2. Each row starts with finished 0. The database is opened here but not closed, so
		// callers must follow with closeDatabase, as insertIfAbsent and insertFinishedThread do.
		if(threadId > 0){
			// SQLite column names are case-insensitive, so fileName here fills the filename column
			// the queries read.
			mManager.openWritableDatabase().execSQL("insert into download(fileUrl,fileName,length,finished,fileId,threadId,filePic,username,groupid) values (?,?,?,?,?,?,?,?,?)",
			new String[]{info.getFileUrl(),info.getFileName(),String.valueOf(info.getLength()),String.valueOf(0),info.getFileId(),String.valueOf(threadId),info.getFilePic(),username,groupid});
		}else{
			SQLiteDatabase db = mManager.openWritableDatabase();
			for(int i=0; i<3; i++){
                    db.execSQL("insert into download(fileUrl,fileName,length,finished,fileId,threadId,filePic,username,groupid) values (?,?,?,?,?,?,?,?,?)",
                            new String[]{info.getFileUrl(),info.getFileName(),String.valueOf(info.getLength()),String.valueOf(0),info.getFileId(),String.valueOf(i),info.getFilePic(),username,groupid});
                }
		}
	}
	
	

	/**
	 * 判断是否已经下载
	 * @param db
	 * @param fileUrl
	 * @param threadId
	 * @return
	 */
	public boolean existsDownload(SQLiteDatabase db, String fileUrl,String threadId){
		// Works on the caller's handle without touching the open count and is not synchronized; a
		// row for this url and thread of any user or group counts.
		Cursor cursor = db.rawQuery("select * from "+DownloadDbHelper.DB_NAME_TABLE+" where fileUrl=? and threadId=?",
				new String[]{fileUrl,threadId});
		int count = 0;
		if(cursor.moveToNext()){
			count = 1;
		}
		cursor.close();
		return count > 0;
	}
	
	/**
	 * 更新下载记录
	 * @param info
	 * @param threadProgress
	 * @param username
	 * @param groupid
	 */
	public synchronized void updateThreadProgress(VideoInfo info, SparseIntArray threadProgress, String username, String groupid){
		SQLiteDatabase db = mManager.openWritableDatabase();
		// One UPDATE per entry, keyAt as threadId and valueAt as finished, also overwriting length
		// with info's length; {0:500, 2:900} updates rows 0 and 2 and leaves row 1 as it was.
		for(int j = 0; j< threadProgress.size(); j++){
			db.execSQL("update "+DownloadDbHelper.DB_NAME_TABLE+" set finished=?,length=? where fileUrl=? and threadId=? and username=? and groupid=?",new String[]{
					String.valueOf(threadProgress.valueAt(j)),String.valueOf(info.getLength()),info.getFileUrl(),String.valueOf(threadProgress.keyAt(j)),username,groupid});
		}
		mManager.closeDatabase();
	}
	
	public synchronized void insertIfAbsent(VideoInfo info, String username, String groupid) {
		Cursor cursor = mManager.openWritableDatabase().rawQuery("select * from "+DownloadDbHelper.DB_NAME_TABLE+" where fileUrl=? and username=? and groupid=?",
			new String[]{info.getFileUrl(),username,groupid});
		boolean isExists = false;
		// Any row for this url, user and group, including a finished threadId 3 row, counts as
		// present and suppresses the insert.
		if(cursor.moveToNext()) {
			isExists = true;
		}
		cursor.close();
		// insertThreadRows opens the database a second time; the close inside this block balances
		// that open and the one below balances the query's open.
		if(!isExists) {
			insertThreadRows(info, -1, username, groupid);
			mManager.closeDatabase();
		}
		mManager.closeDatabase();
	}
	
	public synchronized void insertFinishedThread(VideoInfo info, String username, String groupid) {
		// Writes the threadId 3 marker that queryFinishedVideos and queryVideo look for; the close
		// below balances the open inside insertThreadRows.
		insertThreadRows(info, 3, username, groupid);
		mManager.closeDatabase();
	}
	
	public synchronized void deleteVideo(VideoInfo info,String isDone, String username, String groupid) {
		// Removes every row of this url, user and group, thread rows and finished marker alike.
		mManager.openWritableDatabase().delete(DownloadDbHelper.DB_NAME_TABLE, "fileUrl=?  and username=? and groupid=?", new String[]{info.getFileUrl(), username, groupid});
		// With yes a single threadId 3 row with finished 0 is re-created, so the video is listed
		// as finished; any other value leaves it with no rows.
		if (isDone.equals("yes")){
			insertFinishedThread(info, username, groupid);
		} else if (isDone.equals("no")){
		}
		mManager.closeDatabase();
	}

	public synchronized void deleteOtherGroups(String username, String groupid) {
		// Removes this user's rows in every other group; rows of other users stay.
		mManager.openWritableDatabase().delete(DownloadDbHelper.DB_NAME_TABLE, "username=? and groupid != ?", new String[]{username, groupid});
		mManager.closeDatabase();
	}
}
