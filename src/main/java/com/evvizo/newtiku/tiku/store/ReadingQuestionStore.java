package com.evvizo.newtiku.tiku.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvizo.newtiku.callback.StringCallback;
import com.evvizo.newtiku.model.Question;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读题的小题，平铺存放，按所属阅读题的 id（Question.getParentid）查询。
 * It is built with the same name as the bank's BankQuestionStore, so its table is name + "_read".
 * One row per sub-question, keyed by identifier, the question as Gson JSON in "data".
 */
public class ReadingQuestionStore {

    private TikuDbHelper helper;
    private String table;
    private Gson gson = new Gson();

    public ReadingQuestionStore(Context context, String name) {
        helper = TikuDbHelper.getInstance(context);
        table = TikuDbHelper.quote(name + "_read");
        helper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, identifier INTEGER UNIQUE, parentid TEXT, data TEXT)");
    }

    /**
     * 保存小题：已有同一 identifier 的行被替换（位置不变），其余追加。The parent id is the one the
     * sub-question carries (BankQuestionStore fills it in when it stores the reading question).
     */
    public void saveSubjects(List<Question> subjects, StringCallback callback) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String error = null;
        db.beginTransaction();
        try {
            if (subjects != null) {
                for (Question subject : subjects) {
                    ContentValues values = new ContentValues();
                    values.put("identifier", subject.getIdentifier());
                    values.put("parentid", subject.getParentid());
                    values.put("data", gson.toJson(subject));
                    if (db.update(table, values, "identifier=?", new String[]{String.valueOf(subject.getIdentifier())}) == 0) {
                        db.insertOrThrow(table, null, values);
                    }
                }
            }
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
     * 某阅读题的小题，按存入顺序；没有时返回空列表（不返回 null）。
     */
    public List<Question> querySubjects(String parentId) {
        List<Question> subjects = new ArrayList<Question>();
        if (parentId == null) {
            return subjects;
        }
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT data FROM " + table
                + " WHERE parentid=? ORDER BY _id", new String[]{parentId});
        try {
            while (cursor.moveToNext()) {
                subjects.add(gson.fromJson(cursor.getString(0), Question.class));
            }
        } finally {
            cursor.close();
        }
        return subjects;
    }
}
