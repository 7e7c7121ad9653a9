/*
 * Creates the SQLite file download.db with one table of download rows and hands it out as a
 * process-wide singleton that DownloadDao passes to DatabaseManager.
 */
package com.evvizo.newtiku.downloader.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建类
 */
public class DownloadDbHelper extends SQLiteOpenHelper{
	
	private static final int DB_VERSION = 1;
	public static final String DB_NAME_TABLE = "download";
	
	private static DownloadDbHelper instance = null;
	/**
	 * Later calls return the first instance and ignore their Context argument.
	 */
	public static synchronized DownloadDbHelper getInstance(Context context){
		if(instance == null){
			instance = new DownloadDbHelper(context);
		}
		return instance;
	}

	public DownloadDbHelper(Context context) {
		super(context, "download.db",null, DB_VERSION);
	}

	public DownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}

	public DownloadDbHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version,DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建下载记录表
		db.execSQL(getCreateTableSql());
	}

	private String getCreateTableSql() {
		// Each row is one thread of one video, threadId 0 to 2 while downloading and 3 as the
		// finished marker, scoped by username and groupid.
		return "create table " + DB_NAME_TABLE + "(_id integer primary key autoincrement,"
							+"fileId varchar,"
							+"fileUrl text,"
							+"filename varchar, length integer ,"
							+"finished integer,"
							+"threadId integer,"
							+"filePic varchar,"
							+"keyword integer,"
							+"username varchar,"
							+"groupid varchar"
							+")";
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so all saved progress and finished records are lost
		// rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + DB_NAME_TABLE);
		onCreate(db);
	}

}
