package com.evvizo.newtiku.tiku.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvizo.newtiku.callback.QuestionMapCallback;
import com.evvizo.newtiku.callback.SizeCallback;
import com.evvizo.newtiku.callback.StringCallback;
import com.evvizo.newtiku.model.Question;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 题库：一个题库（NewVideo.categoryCode + "_" + abbreviate）的全部试题，存于同名表。
 * One row per question, keyed by identifier; the whole question (with the sub-questions of a
 * reading question) is kept as Gson JSON in "data". Saving keeps the row's place, so the order is
 * the order the questions were first stored. Callbacks run synchronously on the caller's thread.
 */
public class BankQuestionStore {

    private static final String[] TYPES = {"1", "2", "3", "4", "5"};

    private TikuDbHelper helper;
    private String table;
    private String identifier;
    private Gson gson = new Gson();

    public BankQuestionStore(Context context, String name) {
        helper = TikuDbHelper.getInstance(context);
        table = helper.createTable(name, "identifier INTEGER UNIQUE, type TEXT, data TEXT");
    }

    /**
     * 按题型（1..5）分组读出全部试题，组内按存入顺序；题库为空时回调 onEmpty。
     */
    public void loadQuestions(QuestionMapCallback callback) {
        Map<Integer, List<Question>> questionMap = new HashMap<Integer, List<Question>>();
        for (int i = 1; i <= 5; i++) {
            questionMap.put(i, new ArrayList<Question>());
        }
        int count = 0;
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT type, data FROM " + table
                + " WHERE type IN (?,?,?,?,?) ORDER BY _id", TYPES);
        try {
            while (cursor.moveToNext()) {
                questionMap.get(Integer.valueOf(cursor.getString(0))).add(gson.fromJson(cursor.getString(1), Question.class));
                count++;
            }
        } finally {
            cursor.close();
        }
        if (count == 0) {
            callback.onEmpty();
        } else {
            callback.onQuestionsLoaded(questionMap);
        }
    }

    /**
     * 保存试题：已有同一 identifier 的行被替换（位置不变），其余追加。
     */
    public void saveQuestions(final List<Question> questions, StringCallback callback) {
        helper.write(new TikuDbHelper.Rows() {
            @Override
            public void write(SQLiteDatabase db) {
                for (Question question : questions) {
                    ContentValues values = new ContentValues();
                    values.put("identifier", question.getIdentifier());
                    values.put("type", question.getType());
                    values.put("data", gson.toJson(question));
                    TikuDbHelper.save(db, table, values);
                }
            }
        }, callback);
    }

    /**
     * 用服务器的新版本替换同一 identifier 的试题。
     */
    public void updateQuestion(Question question, StringCallback callback) {
        saveQuestions(Collections.singletonList(question), callback);
    }

    /**
     * 当前试题的 identifier，供 queryCount 使用。
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Reports the 1-based position of the current question (setIdentifier) in the order
     * AnswerFragment shows the bank: type 1..5, then storage order. The first question gives 1, so
     * the progress reads "1/n" and the bank reopens at the question after the last one shown (the
     * "page" index). Nothing is reported when the question is not in the bank.
     */
    public void queryCount(SizeCallback callback) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String rowId = null;
        String type = null;
        Cursor cursor = db.rawQuery("SELECT _id, type FROM " + table + " WHERE identifier=?", new String[]{identifier});
        try {
            if (cursor.moveToFirst()) {
                rowId = cursor.getString(0);
                type = cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
        if (rowId == null) {
            return;
        }
        long position = 0;
        cursor = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE type IN (?,?,?,?,?)"
                        + " AND (CAST(type AS INTEGER) < CAST(? AS INTEGER) OR (type = ? AND _id <= ?))",
                new String[]{"1", "2", "3", "4", "5", type, type, rowId});
        try {
            if (cursor.moveToFirst()) {
                position = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        callback.onSizeChanged(position);
    }
}
