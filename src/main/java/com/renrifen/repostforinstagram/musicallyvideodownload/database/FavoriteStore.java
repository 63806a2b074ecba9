package com.renrifen.repostforinstagram.musicallyvideodownload.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renrifen.repostforinstagram.musicallyvideodownload.model.SimpleVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite videos, one row per awemeId.
 */
public class FavoriteStore {
    private final DatabaseHelper helper;

    public FavoriteStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    public boolean exists(String awemeId) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), DatabaseHelper.TABLE_FAVORITES, "awemeId = ?", new String[]{awemeId}) > 0;
    }

    /**
     * Returns false when the row could not be written, including when awemeId is already stored.
     */
    public boolean add(SimpleVideoInfo info) {
        ContentValues values = new ContentValues();
        values.put("awemeId", info.awemeId);
        values.put("title", info.title);
        values.put("thumbnail", info.thumbnail);
        return helper.getWritableDatabase().insert(DatabaseHelper.TABLE_FAVORITES, null, values) != -1;
    }

    /**
     * A new list on every call, newest first.
     */
    public List<SimpleVideoInfo> getFavorites() {
        List<SimpleVideoInfo> favorites = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_FAVORITES, null, null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                SimpleVideoInfo info = new SimpleVideoInfo();
                info.awemeId = cursor.getString(cursor.getColumnIndexOrThrow("awemeId"));
                info.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                info.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
                favorites.add(info);
            }
        }
        return favorites;
    }

    public void deleteFavorite(String awemeId) {
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE_FAVORITES, "awemeId = ?", new String[]{awemeId});
    }
}
