/*
 * Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory: accepted by
 * ExtractorMediaSource.Factory for a network Uri. The plain player never reads the stream, so no
 * HTTP data source is made.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    /**
     * Every argument is dropped here, while ExoPlayer uses them for the requests' user agent,
     * timeouts and redirects.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener, int connectTimeoutMillis,
            int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    }

    @Override
    public DataSource createDataSource() {
        throw new UnsupportedOperationException("The stand-in player reads no media over HTTP");
    }
}
