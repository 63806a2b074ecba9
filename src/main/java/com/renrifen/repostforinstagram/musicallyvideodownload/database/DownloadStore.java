/*
 * Keeps one row per download in the downloads table, keyed by dlid, so downloads can be created,
 * tracked, failed, listed and removed. insert writes a full record with defaults for state and
 * size. markFailed and updateProgress then overwrite only chosen columns of the row that matches
 * the dlid. read turns any row back into a DlData. An update or delete for an unknown dlid matches
 * no row and changes nothing.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlData;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlProgress;
import com.renrifen.repostforinstagram.musicallyvideodownload.services.DownloadServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Download records, one row per dlid. A read DlData carries the row id in DlData.id, and its state
 * and size are never null.
 */
public class DownloadStore {
    /**
     * Owned by this store. The database is opened lazily, on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private final DatabaseHelper helper;

    public DownloadStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    public boolean exists(String dlid) {
        // Counts rows instead of loading them. dlid is unique, so the count is 0 or 1.
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), DatabaseHelper.TABLE_DOWNLOADS, "dlid = ?", new String[]{dlid}) > 0;
    }

    /**
     * A record without a state starts as DownloadServices.ACTION_INITIALING, and one without a
     * size starts at 0. data.id is ignored: the row gets its own id. A dlid already stored is not
     * inserted again.
     */
    public void insert(DlData data) {
        ContentValues values = new ContentValues();
        values.put("dlid", data.dlid);
        values.put("thumbUrl", data.thumbUrl);
        values.put("url", data.url);
        values.put("title", data.title);
        values.put("msg", data.msg);
        // Example: a DlData with state null and size null is stored with state ACTION_INITIALING
        // and size 0.
        values.put("state", data.state != null ? data.state : DownloadServices.ACTION_INITIALING);
        values.put("filename", data.filename);
        values.put("savePath", data.savePath);
        values.put("awemeId", data.awemeId);
        values.put("size", data.size != null ? data.size : 0L);
        values.put("isUri", data.isUri);
        values.put("watermark", data.watermark);
        // SQLiteDatabase.insert returns -1 instead of throwing when a constraint fails. A
        // duplicate dlid therefore leaves the existing row untouched, and the result is ignored
        // here.
        helper.getWritableDatabase().insert(DatabaseHelper.TABLE_DOWNLOADS, null, values);
    }

    /**
     * Returns null when no record has this dlid.
     */
    public DlData getDownloadData(String dlid) {
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_DOWNLOADS, null, "dlid = ?", new String[]{dlid}, null, null, null)) {
            // dlid is unique, so the first row is the only one.
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    public void markFailed(String dlid) {
        ContentValues values = new ContentValues();
        values.put("state", DownloadServices.ACTION_FAILED);
        // Only the state column changes; msg and size keep their last values.
        helper.getWritableDatabase().update(DatabaseHelper.TABLE_DOWNLOADS, values, "dlid = ?", new String[]{dlid});
    }

    /**
     * Writes the progress's state, size and msg into the record of progress.dlid. The counters
     * (downloaded, percent, action) have no column and are not stored.
     */
    public void updateProgress(DlProgress progress) {
        ContentValues values = new ContentValues();
        values.put("state", progress.state);
        values.put("size", progress.size);
        values.put("msg", progress.msg);
        // When progress.dlid has no row, the update affects nothing and no row is created, so the
        // record must be inserted first.
        helper.getWritableDatabase().update(DatabaseHelper.TABLE_DOWNLOADS, values, "dlid = ?", new String[]{progress.dlid});
    }

    public void delete(String dlid) {
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE_DOWNLOADS, "dlid = ?", new String[]{dlid});
    }

    /**
     * Newest first.
     */
    public List<DlData> getDownloads() {
        List<DlData> downloads = new ArrayList<>();
        // A repeated insert is refused rather than replaced, so each download keeps the place it
        // got when it was first inserted.
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_DOWNLOADS, null, null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                downloads.add(read(cursor));
            }
        }
        return downloads;
    }

    /**
     * Maps one cursor row to a DlData for both getDownloadData and getDownloads. A new column has
     * to be added both here and in insert.
     */
    private static DlData read(Cursor cursor) {
        DlData data = new DlData();
        data.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        data.dlid = cursor.getString(cursor.getColumnIndexOrThrow("dlid"));
        data.thumbUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumbUrl"));
        data.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        data.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        data.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
        data.state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
        data.filename = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
        data.savePath = cursor.getString(cursor.getColumnIndexOrThrow("savePath"));
        data.awemeId = cursor.getString(cursor.getColumnIndexOrThrow("awemeId"));
        // getLong returns 0 for a SQL NULL, so size on a read DlData is always a number.
        data.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
        data.isUri = cursor.getInt(cursor.getColumnIndexOrThrow("isUri"));
        data.watermark = cursor.getInt(cursor.getColumnIndexOrThrow("watermark"));
        return data;
    }
}
