/*
 * Stores the videos the user marks as favourite in the favorites table, keyed by awemeId. Writes
 * and reads go through the helper's shared video mapping. exists and add are separate calls, so a
 * caller can check before adding. A second add of the same awemeId fails rather than moving the
 * video.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.database;

import android.content.Context;
import android.database.DatabaseUtils;

import com.renrifen.repostforinstagram.musicallyvideodownload.model.SimpleVideoInfo;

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
        // A plain insert, unlike HistoryRepository.add, so a favourite keeps its original position
        // and data.
        return helper.getWritableDatabase().insert(DatabaseHelper.TABLE_FAVORITES, null, DatabaseHelper.videoValues(info)) != -1;
    }

    /**
     * A new list on every call, newest first.
     */
    public List<SimpleVideoInfo> getFavorites() {
        return helper.getVideos(DatabaseHelper.TABLE_FAVORITES);
    }

    public void deleteFavorite(String awemeId) {
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE_FAVORITES, "awemeId = ?", new String[]{awemeId});
    }
}
