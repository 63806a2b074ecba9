/*
 * Saves search texts in the search_history table and hands them back as a cursor shaped for search
 * suggestions. add writes one row per text and reuses a stored avatar when none is given.
 * getCursor exposes the rows under aliased column names, so an adapter can bind them without
 * mapping.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Past search texts with the avatar of the user they picked, shown as search suggestions.
 */
public class SearchHistory {
    /**
     * _id plus SearchManager's suggestion column names, as Search and SuggestionAdapter read them.
     */
    private static final String[] suggestionColumns = {
            "_id",
            "text AS suggest_text_1",
            "avatar AS suggest_icon_1",
    };

    private final DatabaseHelper helper;

    public SearchHistory(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * One row per text: adding a text again moves it to the top. A null or empty avatarUrl is
     * stored as "" but keeps an avatar already stored for the text, since Search submits a picked
     * suggestion again without its avatar.
     */
    public void add(String text, String avatarUrl) {
        String avatar = avatarUrl != null ? avatarUrl : "";
        if (avatar.isEmpty()) {
            // Looked up before the write, because CONFLICT_REPLACE would otherwise overwrite the
            // stored avatar with the empty one. Example: add("cat", "a.png") followed by
            // add("cat", null) keeps "a.png".
            Cursor stored = helper.getReadableDatabase().query(DatabaseHelper.TABLE_SEARCH_HISTORY, new String[]{"avatar"}, "text = ?", new String[]{text}, null, null, null);
            if (stored.moveToFirst()) {
                avatar = stored.getString(0);
            }
            stored.close();
        }
        ContentValues values = new ContentValues();
        values.put("text", text);
        values.put("avatar", avatar);
        // The replace drops the old row and inserts a new one, giving the text the highest _id.
        helper.getWritableDatabase().insertWithOnConflict(DatabaseHelper.TABLE_SEARCH_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Columns _id, suggest_text_1 and suggest_icon_1 (never null), newest first. The caller owns
     * the cursor; the suggestions adapter closes it when it swaps in the next one.
     */
    public Cursor getCursor() {
        return helper.getReadableDatabase().query(DatabaseHelper.TABLE_SEARCH_HISTORY, suggestionColumns, null, null, null, null, "_id DESC");
    }
}
