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
     * One row per text: adding a text again replaces its avatar and moves it to the top. A null
     * avatarUrl is stored as "".
     */
    public void add(String text, String avatarUrl) {
        ContentValues values = new ContentValues();
        values.put("text", text);
        values.put("avatar", avatarUrl != null ? avatarUrl : "");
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
