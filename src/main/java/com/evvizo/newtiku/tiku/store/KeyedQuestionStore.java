/*
 * Stores questions as Gson JSON in one table of the shared tiku.db. The table is named by the
 * constructor's name and is created on first use. addQuestion writes or replaces a row.
 * setCallback reads every row back in _id order and hands them to the callback on the caller's
 * thread. delete removes a row by identifier.
 */
package com.evvizo.newtiku.tiku.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvizo.newtiku.callback.QuestionListCallback;
import com.evvizo.newtiku.model.Question;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏（categoryCode + "_collect"）和错题（categoryCode + "_errorsubj"）：按 identifier 记录试题，
 * 每题一行，同一题再次加入时替换旧行并排到最后。The bank a question came from is kept in
 * "parentabb" and handed back as Question.getParentAbb().
 */
public class KeyedQuestionStore {

    private TikuDbHelper helper;
    private String table;
    private Gson gson = new Gson();

    public KeyedQuestionStore(Context context, String name) {
        helper = TikuDbHelper.getInstance(context);
        // The returned name is already quoted, so the raw SQL below uses it as is. The UNIQUE
        // identifier column is what lets CONFLICT_REPLACE find an earlier row of the same
        // question.
        table = helper.createTable(name, "identifier INTEGER UNIQUE, parentabb TEXT, data TEXT");
    }

    /**
     * 加入一题；bankKey 是它所在题库的 abbreviate。
     */
    public void addQuestion(Question question, String bankKey) {
        ContentValues values = new ContentValues();
        values.put("identifier", question.getIdentifier());
        values.put("parentabb", bankKey);
        values.put("data", gson.toJson(question));
        // CONFLICT_REPLACE deletes the clashing row and inserts a new one with a higher
        // AUTOINCREMENT _id, which is why a re-added question moves to the end. Unlike
        // ReadingQuestionStore, this write has no transaction and no callback.
        helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 设置回调并立即读出全部记录（按加入顺序）：有记录回调 onQuestionsLoaded（可修改的列表），否则 onEmpty。
     */
    public void setCallback(QuestionListCallback callback) {
        List<Question> questions = new ArrayList<Question>();
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT parentabb, data FROM " + table + " ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                Question question = gson.fromJson(cursor.getString(1), Question.class);
                // The bank comes from its own column, so the value given to addQuestion wins over
                // anything in the serialized question.
                question.setParentAbb(cursor.getString(0));
                questions.add(question);
            }
        } finally {
            cursor.close();
        }
        // The callback runs only after the cursor is closed, and exactly one of its two methods is
        // called.
        if (questions.isEmpty()) {
            callback.onEmpty();
        } else {
            callback.onQuestionsLoaded(questions);
        }
    }

    /**
     * 删除一题。
     */
    public void delete(String identifier) {
        // The identifier is bound as text, and SQLite's INTEGER affinity lets "12" match a row
        // stored as 12.
        helper.getWritableDatabase().delete(table, "identifier=?", new String[]{identifier});
    }
}
