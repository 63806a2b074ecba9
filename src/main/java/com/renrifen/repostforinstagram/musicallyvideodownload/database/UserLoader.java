/*
 * Keeps the users the user saved in the users table, keyed by uid, and lists or removes them. add
 * writes a row from a UserData, and getUsers maps rows back into new UserData objects over the
 * same columns, so the two must change together. A repeated uid is refused rather than moved to
 * the top, so callers can check with exists first.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renrifen.repostforinstagram.musicallyvideodownload.model.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved users, one row per uid.
 */
public class UserLoader {
    private final DatabaseHelper helper;

    public UserLoader(Context context) {
        helper = new DatabaseHelper(context);
    }

    public boolean exists(String uid) {
        // Counts rather than loads. uid is unique, so the result is 0 or 1.
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), DatabaseHelper.TABLE_USERS, "uid = ?", new String[]{uid}) > 0;
    }

    /**
     * Returns false when the row could not be written, including when uid is already stored.
     */
    public boolean add(UserData user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.uid);
        values.put("title", user.title);
        values.put("avatar", user.avatar);
        values.put("location", user.location);
        values.put("short_id", user.short_id);
        // insert returns -1 instead of throwing when the UNIQUE uid constraint rejects the row, so
        // a duplicate leaves the saved user unchanged.
        return helper.getWritableDatabase().insert(DatabaseHelper.TABLE_USERS, null, values) != -1;
    }

    /**
     * A new list on every call, newest first.
     */
    public List<UserData> getUsers() {
        List<UserData> users = new ArrayList<>();
        // _id DESC puts the most recently added user first.
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_USERS, null, null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                UserData user = new UserData();
                user.uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                user.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                user.avatar = cursor.getString(cursor.getColumnIndexOrThrow("avatar"));
                user.location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
                user.short_id = cursor.getString(cursor.getColumnIndexOrThrow("short_id"));
                users.add(user);
            }
        }
        return users;
    }

    public void deleteUser(String uid) {
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE_USERS, "uid = ?", new String[]{uid});
    }
}
