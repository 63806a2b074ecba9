/*
 * Defines the single SQLite file that DownloadStore, FavoriteStore, HistoryRepository,
 * SearchHistory and UserLoader each open through their own helper instance. onCreate builds all
 * five tables at once the first time the file is opened. Each table has a unique text key that the
 * stores match with selection arguments. The favourites and history tables share one layout, so
 * videoValues and getVideos serve both.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrifen.repostforinstagram.musicallyvideodownload.model.SimpleVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema of the app's one database file, shared by the local stores in this package. Every table
 * has an AUTOINCREMENT _id, so ordering by _id descending lists the newest row first, and a row
 * replaced through its unique key gets a new, highest _id.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Package-private table names that the stores use as query targets. onCreate builds the tables
     * from these same constants, so a rename here also renames the table in a new database.
     */
    static final String TABLE_DOWNLOADS = "downloads";
    static final String TABLE_FAVORITES = "favorites";
    static final String TABLE_HISTORY = "history";
    static final String TABLE_USERS = "users";
    static final String TABLE_SEARCH_HISTORY = "search_history";

    private static final String DATABASE_NAME = "store.db";
    /**
     * Passed to SQLiteOpenHelper. onCreate runs only for a new file, so a schema change needs both
     * a higher number here and a migration in onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Column names are the model field names (DlData, SimpleVideoInfo, UserData).
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on dlid is what makes DownloadStore.insert skip a repeated dlid.
        // isUri and watermark are stored as integer flags.
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOADS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "dlid TEXT UNIQUE, thumbUrl TEXT, url TEXT, title TEXT, msg TEXT, state TEXT, "
                + "filename TEXT, savePath TEXT, awemeId TEXT, size INTEGER, isUri INTEGER, watermark INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "awemeId TEXT UNIQUE, title TEXT, thumbnail TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "awemeId TEXT UNIQUE, title TEXT, thumbnail TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_USERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid TEXT UNIQUE, title TEXT, avatar TEXT, location TEXT, short_id TEXT)");
        // avatar is NOT NULL, which is why SearchHistory.add turns a null avatar into an empty
        // string before it writes.
        db.execSQL("CREATE TABLE " + TABLE_SEARCH_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "text TEXT UNIQUE, avatar TEXT NOT NULL)");
    }

    /**
     * Version 1 is the only schema so far, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A video row of the favourites or the history table.
     */
    static ContentValues videoValues(SimpleVideoInfo info) {
        ContentValues values = new ContentValues();
        values.put("awemeId", info.awemeId);
        values.put("title", info.title);
        values.put("thumbnail", info.thumbnail);
        return values;
    }

    /**
     * The videos of the favourites or the history table, a new list on every call, newest first.
     */
    List<SimpleVideoInfo> getVideos(String table) {
        List<SimpleVideoInfo> videos = new ArrayList<>();
        // table must be TABLE_FAVORITES or TABLE_HISTORY, because the other tables lack a
        // thumbnail column and getColumnIndexOrThrow would throw. The try-with-resources closes
        // the cursor even when a column lookup throws.
        try (Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                SimpleVideoInfo info = new SimpleVideoInfo();
                info.awemeId = cursor.getString(cursor.getColumnIndexOrThrow("awemeId"));
                info.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                info.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
                videos.add(info);
            }
        }
        return videos;
    }
}
