package com.renrifen.repostforinstagram.musicallyvideodownload.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrifen.repostforinstagram.musicallyvideodownload.model.SimpleVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Watched videos, one row per awemeId.
 */
public class HistoryRepository {
    private final DatabaseHelper helper;

    public HistoryRepository(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * A video already in the history is replaced, so a re-watched video moves to the top with its
     * latest title and thumbnail.
     */
    public void add(SimpleVideoInfo info) {
        ContentValues values = new ContentValues();
        values.put("awemeId", info.awemeId);
        values.put("title", info.title);
        values.put("thumbnail", info.thumbnail);
        helper.getWritableDatabase().insertWithOnConflict(DatabaseHelper.TABLE_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clear() {
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE_HISTORY, null, null);
    }

    /**
     * A new list on every call, newest first.
     */
    public List<SimpleVideoInfo> getHistory() {
        List<SimpleVideoInfo> history = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_HISTORY, null, null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                SimpleVideoInfo info = new SimpleVideoInfo();
                info.awemeId = cursor.getString(cursor.getColumnIndexOrThrow("awemeId"));
                info.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                info.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
                history.add(info);
            }
        }
        return history;
    }
}
