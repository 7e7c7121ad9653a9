package com.evvizo.newtiku.tiku.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 题库数据库（tiku.db）。The question stores and DirectoryDao share this one helper; each store
 * creates its own table on demand (CREATE TABLE IF NOT EXISTS) because the table names depend on
 * the logged-in category (NewVideo.appProcessName).
 */
public class TikuDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    private static TikuDbHelper instance = null;

    public static synchronized TikuDbHelper getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new TikuDbHelper(appContext != null ? appContext : context);
        }
        return instance;
    }

    private TikuDbHelper(Context context) {
        super(context, "tiku.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表按需创建，见各 store 的构造方法
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The table name as a quoted SQL identifier (names come from the server category and bank codes).
     */
    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
