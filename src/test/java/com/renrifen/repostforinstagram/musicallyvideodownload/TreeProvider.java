/*
 * Maps document Uris onto real files under Robolectric's external storage folder, so code using
 * DocumentFile on a picked tree reads and writes files that a test can inspect. Ids and files
 * convert both ways through file and id. query turns them into cursor rows, and call carries out
 * create and delete. Creating a document opens a FileOutputStream at once, so the file exists,
 * empty, before anything is written, and the resolver's registered stream for the new Uri writes
 * into it.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;

/**
 * Stands in for the system's external storage documents provider, which a picked tree Uri names:
 * document id "primary:<path>" is the file at that path under the external storage folder. It
 * answers the queries and calls (create, delete) that DocumentFile and DocumentsContract make. A
 * plain ContentProvider: Robolectric hands DocumentsProvider the pre-O query form, which that
 * class refuses. A created document's output stream is handed to the resolver directly, since
 * Robolectric's ParcelFileDescriptor can't be closed on JDK 17 unless java.io is opened to it.
 */
public class TreeProvider extends ContentProvider {
    static final String AUTHORITY = "com.android.externalstorage.documents";

    static File file(String documentId) {
        // Cuts off the length of "primary:" from the front, so "primary:Download/a.mp4" becomes
        // Download/a.mp4 under the storage root.
        return new File(Environment.getExternalStorageDirectory(), documentId.substring("primary:".length()));
    }

    private static String id(File file) {
        // This reverses file: the root's child Download/a.mp4 gives "primary:Download/a.mp4", and
        // the root itself relativizes to an empty path, giving "primary:".
        return "primary:" + Environment.getExternalStorageDirectory().toPath().relativize(file.toPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One document, or its children for a ".../children" Uri. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File document = file(DocumentsContract.getDocumentId(uri));
        // A Uri whose last segment is "children" lists the folder's entries in File.listFiles
        // order, which is unspecified. Any other Uri gives one row, for the document itself.
        File[] files = uri.getLastPathSegment().equals("children") ? document.listFiles() : new File[]{document};
        // Only the id and display name are filled. Other projected columns stay null, and a value
        // whose column is not in the projection is dropped.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id(file)).add(Document.COLUMN_DISPLAY_NAME, file.getName());
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // DocumentsContract's call-based methods pass the target document as the "uri" parcelable
        // in extras.
        Uri uri = extras.getParcelable("uri");
        File document = file(DocumentsContract.getDocumentId(uri));
        Bundle out = new Bundle();
        if (method.equals("android:createDocument")) {
            // The display name is used as the file name exactly, with no extension or duplicate
            // suffix added. FileOutputStream truncates an existing file of that name.
            File created = new File(document, extras.getString(Document.COLUMN_DISPLAY_NAME));
            Uri createdUri = DocumentsContract.buildDocumentUriUsingTree(uri, id(created));
            try {
                shadowOf(getContext().getContentResolver()).registerOutputStream(createdUri, new FileOutputStream(created));
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // createDocument reads its result from the "uri" entry of the returned Bundle.
            out.putParcelable("uri", createdUri);
        } else if (method.equals("android:deleteDocument")) {
            // File.delete removes only a file or an empty folder, and its result is ignored.
            document.delete();
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
