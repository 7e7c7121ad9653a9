package com.evvizo.newtiku.tiku.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvizo.newtiku.callback.StringCallback;

/**
 * 题库数据库（tiku.db）。The question stores and DirectoryDao share this one helper; each store
 * creates its own table on demand (CREATE TABLE IF NOT EXISTS) because the table names depend on
 * the logged-in category (NewVideo.categoryCode).
 */
public class TikuDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    private static TikuDbHelper instance = null;

    public static synchronized TikuDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TikuDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private TikuDbHelper(Context context) {
        super(context, "tiku.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表按需创建，见 createTable
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the table if it is missing: an _id row number (the storage order) and the given
     * columns. Returns the name as a quoted SQL identifier (names come from the server category
     * and bank codes).
     */
    public String createTable(String name, String columns) {
        String table = "\"" + name.replace("\"", "\"\"") + "\"";
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
        return table;
    }

    /**
     * What one write does to the database.
     */
    public interface Rows {
        void write(SQLiteDatabase db);
    }

    /**
     * Runs rows in one transaction, then callback.onComplete(); on a failure nothing is written
     * and onError gets a non-empty message. Runs on the caller's thread.
     */
    public void write(Rows rows, StringCallback callback) {
        SQLiteDatabase db = getWritableDatabase();
        String error = null;
        db.beginTransaction();
        try {
            rows.write(db);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            error = e.toString();
        } finally {
            db.endTransaction();
        }
        if (error == null) {
            callback.onComplete();
        } else {
            callback.onError(error);
        }
    }

    /**
     * The row with the same identifier as values takes them (keeping its place), else they are
     * appended as a new row.
     */
    public static void save(SQLiteDatabase db, String table, ContentValues values) {
        if (db.update(table, values, "identifier=?", new String[]{values.getAsString("identifier")}) == 0) {
            db.insertOrThrow(table, null, values);
        }
    }
}
