/*
 * Stand-in for ExoPlayer 2.9's DataSource: opening, naming and closing a source of media data,
 * plus the Factory that media sources are built from. Nothing reads from it here.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Has no read method, unlike ExoPlayer's DataSource, so a source can be opened and closed but not
 * read through this interface.
 */
public interface DataSource {

    /**
     * Returns the number of bytes that can be read from the opened source.
     */
    long open(DataSpec dataSpec) throws IOException;

    /** The Uri of the opened source, or null when it is not open. */
    Uri getUri();

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
