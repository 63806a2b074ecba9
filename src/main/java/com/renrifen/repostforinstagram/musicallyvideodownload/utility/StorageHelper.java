/*
 * Finds and deletes saved videos in two kinds of save folder: a plain directory path, handled with
 * java.io.File, and a document-tree URI string, handled through DocumentFile. Callers pick the
 * branch themselves, through isTree in deleteFile or by calling the tree methods. getDocumentFile
 * is the one place a tree string is parsed, and every tree method treats its null as "no tree".
 * toFileUri turns a tree child back into a file path for players that read files.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import java.io.File;

/**
 * Finds and deletes saved videos in either kind of save folder: a plain directory path, or a
 * document-tree URI string picked in Setting. Nothing here throws a checked exception.
 */
public class StorageHelper {
    private final Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    public File getFile(String dir, String filename) {
        return new File(dir, filename);
    }

    /**
     * Null when treeUri is not a document-tree URI (or below API 21).
     */
    public DocumentFile getDocumentFile(String treeUri) {
        try {
            // fromTreeUri throws IllegalArgumentException for a URI that is not a tree. The catch
            // turns that into null, so callers test only for null.
            return DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The file URI of the child named filename in tree, for players that read files, or null when
     * tree is null or has no such child (also when the tree can no longer be read). The tree's
     * document id names a volume and a path on it, as the system's external storage provider
     * gives them: "primary:DCIM/x" is DCIM/x on the primary external storage.
     */
    public Uri toFileUri(DocumentFile tree, String filename) {
        if (tree == null || tree.findFile(filename) == null) {
            return null;
        }
        // A limit of 2 keeps any later colons inside the path part. For example,
        // "primary:DCIM/x:y" splits into "primary" and "DCIM/x:y".
        String[] volumeAndPath = DocumentsContract.getDocumentId(tree.getUri()).split(":", 2);
        // Any volume other than primary is taken to be mounted under /storage by its id. For
        // example, "1234-ABCD:Movies" becomes /storage/1234-ABCD/Movies.
        File volume = volumeAndPath[0].equals("primary") ? Environment.getExternalStorageDirectory() : new File("/storage", volumeAndPath[0]);
        return Uri.fromFile(new File(new File(volume, volumeAndPath[1]), filename));
    }

    /**
     * The content URI of the child named filename in the tree, or null when treeUri is not a tree
     * or has no such child (also when the tree can no longer be read).
     */
    public Uri getChildUri(String treeUri, String filename) {
        DocumentFile tree = getDocumentFile(treeUri);
        DocumentFile child = tree == null ? null : tree.findFile(filename);
        return child == null ? null : child.getUri();
    }

    /**
     * True when no file of that name is left afterwards, including when there was none. False
     * when the file stays, or when dir is not a usable tree URI although isTree is set.
     */
    public boolean deleteFile(String dir, String filename, boolean isTree) {
        if (isTree) {
            DocumentFile tree = getDocumentFile(dir);
            if (tree == null) {
                return false;
            }
            DocumentFile child = tree.findFile(filename);
            // A missing child counts as success, so deleting the same name twice returns true both
            // times.
            return child == null || child.delete();
        }
        File file = getFile(dir, filename);
        // The plain-directory branch keeps the same rule: an absent file is already deleted, and
        // delete() runs only when the file exists.
        return !file.exists() || file.delete();
    }

    /**
     * Shorthand for the tree branch of deleteFile, with the same return rules. It returns false
     * when treeUri is not a usable tree.
     */
    public boolean deleteChild(String treeUri, String filename) {
        return deleteFile(treeUri, filename, true);
    }
}
