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
        table = helper.createTable(name + "_read", "identifier INTEGER UNIQUE, parentid TEXT, data TEXT");
    }

    /**
     * 保存小题：已有同一 identifier 的行被替换（位置不变），其余追加。The parent id is the one the
     * sub-question carries from the server.
     */
    public void saveSubjects(final List<Question> subjects, StringCallback callback) {
        helper.write(new TikuDbHelper.Rows() {
            @Override
            public void write(SQLiteDatabase db) {
                for (Question subject : subjects) {
                    ContentValues values = new ContentValues();
                    values.put("identifier", subject.getIdentifier());
                    values.put("parentid", subject.getParentid());
                    values.put("data", gson.toJson(subject));
                    TikuDbHelper.save(db, table, values);
                }
            }
        }, callback);
    }

    /**
     * 某阅读题的小题，按存入顺序；没有时返回空列表（不返回 null）。
     */
    public List<Question> querySubjects(String parentId) {
        List<Question> subjects = new ArrayList<Question>();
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
