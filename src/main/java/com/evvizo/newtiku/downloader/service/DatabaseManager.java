/*
 * Reference-counts one SQLiteDatabase shared by all callers: the first open fetches it from the
 * helper and the close that brings the count back to zero closes it, so every open must be paired
 * with exactly one closeDatabase.
 */
package com.evvizo.newtiku.downloader.service;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库的单例管理类
 */
public class DatabaseManager {

    private AtomicInteger openCount = new AtomicInteger();
    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    /**
     * helper is set only together with the first instance; a helper passed on later calls is
     * ignored.
     */
    public static synchronized void init(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            DatabaseManager.helper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            init(helper);

        }
        return instance;
    }

    public synchronized SQLiteDatabase openWritableDatabase() {
        // Read and write opens share one counter; whichever kind is fetched first is returned to
        // every caller until the count drops back to zero.
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized SQLiteDatabase openReadableDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = helper.getReadableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }

}
