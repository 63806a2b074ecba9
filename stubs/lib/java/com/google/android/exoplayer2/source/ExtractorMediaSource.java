/*
 * Stand-in for ExoPlayer 2.9's ExtractorMediaSource and its Factory: a media source that only
 * remembers the Uri it plays.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    /**
     * Not in ExoPlayer's API: the Uri this source was made for, for tests.
     */
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {

        /**
         * The data source factory is not used: the stand-in player reads no media.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
