/*
 * Each instance owns one level table, created through TikuDbHelper under the given name. Rows read
 * back in insertion order (_id), and each batch of changes is written in one helper.write call.
 * sync does no comparing itself: the caller passes ready-made delete, update and add lists, and
 * apply deletes by identifier first, then saves the rest with values that hold no num or ised.
 * Progress lives in the same rows: saveProgress writes it by abbreviate and queryProgress reads it
 * by id.
 */
package com.evvizo.newtiku.tiku.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvizo.newtiku.callback.DirectoryListCallback;
import com.evvizo.newtiku.callback.DownloadProgressCallback;
import com.evvizo.newtiku.callback.StringCallback;
import com.evvizo.newtiku.tiku.model.Directory;
import com.evvizo.newtiku.tiku.store.TikuDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一级目录表（categoryCode + "_firstdao" … "_fourthdao"）：每个目录一行，按 identifier 区分，
 * parentid 指向上一级目录的 id（服务器随目录发来），num/ised 是该目录题库的题数/进度。
 * Callbacks run synchronously on the caller's thread (sync waits for the user's answer first).
 */
public class DirectoryDao {

    private TikuDbHelper helper;
    private String table;

    public DirectoryDao(Context context, String name) {
        helper = TikuDbHelper.getInstance(context);
        // identifier is UNIQUE, so there is one row per directory. num and ised start at 0 for new
        // rows and are changed only by saveProgress.
        table = helper.createTable(name, "id TEXT, identifier INTEGER UNIQUE, name TEXT, abbreviate TEXT,"
                + " update_date TEXT, parentid TEXT, num INTEGER NOT NULL DEFAULT 0, ised INTEGER NOT NULL DEFAULT 0");
    }

    /**
     * 本级全部目录，按存入顺序。
     */
    public List<Directory> queryAll() {
        return query(null, null);
    }

    /**
     * 存入一级目录（已有同一 identifier 的行被更新，进度保留）。
     */
    public void insertAll(List<Directory> directories, StringCallback callback) {
        // Inserting is a sync with nothing to delete or update, written straight away without
        // asking the user.
        apply(Collections.<Directory>emptyList(), Collections.<Directory>emptyList(), directories, callback);
    }

    /**
     * 与服务器目录同步：删除 toDelete，更新 toUpdate（保留进度 ised/num），加入 toAdd。
     * When there is something to change, the user is asked first (unless the screen, context, is
     * closing); a refusal ends with onError("用户取消更新").
     */
    public void sync(Context context, final List<Directory> toDelete, final List<Directory> toUpdate,
                     final List<Directory> toAdd, final StringCallback callback) {
        // With nothing to change, it completes at once without touching the table or showing a
        // dialog.
        if (toDelete.isEmpty() && toUpdate.isEmpty() && toAdd.isEmpty()) {
            callback.onComplete();
            return;
        }
        // context must be an Activity, or this cast throws ClassCastException. A finishing
        // activity cannot show a dialog, so the change is applied without asking.
        if (((Activity) context).isFinishing()) {
            apply(toDelete, toUpdate, toAdd, callback);
            return;
        }
        // Not cancelable, so neither back nor an outside touch can close the dialog without one of
        // the two callbacks running.
        new AlertDialog.Builder(context)
                .setTitle("目录更新")
                .setMessage("题库目录有更新，是否现在更新？")
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apply(toDelete, toUpdate, toAdd, callback);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onError("用户取消更新");
                    }
                })
                .show();
    }

    /**
     * 某目录（id = parentId）的下一级目录；没有时回调 onEmpty。The list is an ArrayList.
     */
    public void queryBySubject(long parentId, DirectoryListCallback callback) {
        // parentid is a TEXT column and the number is bound as a string, so parent 12 matches only
        // the text "12".
        List<Directory> directories = query("parentid=?", new String[]{String.valueOf(parentId)});
        if (directories.isEmpty()) {
            callback.onEmpty();
        } else {
            callback.onDirectoriesLoaded(directories);
        }
    }

    /**
     * 目录 id 的进度：onProgress(ised, num)，即 (当前, 总数) — the order DirectoryAdapter reads.
     * A directory not in this table reports (0, 0).
     */
    public void queryProgress(String id, DownloadProgressCallback callback) {
        long curr = 0;
        long total = 0;
        // Only the first row with this id is read; ised is the answered count and num the total.
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT ised, num FROM " + table + " WHERE id=?", new String[]{id});
        try {
            if (cursor.moveToFirst()) {
                curr = cursor.getLong(0);
                total = cursor.getLong(1);
            }
        } finally {
            cursor.close();
        }
        callback.onProgress(curr, total);
    }

    /**
     * 保存题库 abbreviate 的进度：当前 curr / 总数 total。
     */
    public void saveProgress(String abbreviate, long curr, int total) {
        ContentValues values = new ContentValues();
        values.put("ised", curr);
        values.put("num", total);
        // Matches by abbreviate, so every row with that abbreviate gets the same progress; with no
        // match, nothing changes and nothing is reported.
        helper.getWritableDatabase().update(table, values, "abbreviate=?", new String[]{abbreviate});
    }

    /**
     * Deletes toDelete; the rows of toUpdate and toAdd take the new values (num/ised untouched) or
     * are appended.
     */
    private void apply(final List<Directory> toDelete, final List<Directory> toUpdate, final List<Directory> toAdd,
                       StringCallback callback) {
        helper.write(new TikuDbHelper.Rows() {
            @Override
            public void write(SQLiteDatabase db) {
                // Deletes run before saves, so a directory listed in both toDelete and toAdd ends
                // up stored.
                for (Directory directory : toDelete) {
                    db.delete(table, "identifier=?", new String[]{String.valueOf(directory.getIdentifier())});
                }
                // Updated and added directories are written the same way; which list a directory
                // came from does not change the write.
                List<Directory> toSave = new ArrayList<Directory>(toUpdate);
                toSave.addAll(toAdd);
                for (Directory directory : toSave) {
                    ContentValues values = new ContentValues();
                    values.put("id", directory.getId());
                    values.put("identifier", directory.getIdentifier());
                    values.put("name", directory.getName());
                    values.put("abbreviate", directory.getAbbreviate());
                    values.put("update_date", directory.getUpdate_date());
                    values.put("parentid", directory.getParentid());
                    TikuDbHelper.save(db, table, values);
                }
            }
        }, callback);
    }

    private List<Directory> query(String selection, String[] args) {
        List<Directory> directories = new ArrayList<Directory>();
        // parentid is not selected, so directories read back have no parent id. The selection is
        // joined into the SQL as text, so callers pass fixed clauses with ? placeholders and
        // supply the values in args.
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT id, identifier, name, abbreviate, update_date, num, ised FROM "
                + table + (selection == null ? "" : " WHERE " + selection) + " ORDER BY _id", args);
        try {
            while (cursor.moveToNext()) {
                Directory directory = new Directory();
                directory.setId(cursor.getString(0));
                directory.setIdentifier(cursor.getLong(1));
                directory.setName(cursor.getString(2));
                directory.setAbbreviate(cursor.getString(3));
                directory.setUpdate_date(cursor.getString(4));
                directory.setNum(cursor.getLong(5));
                directory.setIsed(cursor.getLong(6));
                directories.add(directory);
            }
        } finally {
            cursor.close();
        }
        return directories;
    }
}
