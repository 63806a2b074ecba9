/*
 * Records watched videos in the history table, keyed by awemeId, and can list them or clear them.
 * Rows go in through the helper's shared video mapping and come back through getVideos.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renrifen.repostforinstagram.musicallyvideodownload.model.SimpleVideoInfo;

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
        // CONFLICT_REPLACE deletes the old row and inserts a new one, which is how the video gets
        // the highest _id.
        helper.getWritableDatabase().insertWithOnConflict(DatabaseHelper.TABLE_HISTORY, null, DatabaseHelper.videoValues(info), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clear() {
        // A null where clause deletes every row.
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE_HISTORY, null, null);
    }

    /**
     * A new list on every call, newest first.
     */
    public List<SimpleVideoInfo> getHistory() {
        return helper.getVideos(DatabaseHelper.TABLE_HISTORY);
    }
}
