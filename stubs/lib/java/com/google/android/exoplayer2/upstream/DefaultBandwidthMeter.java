/*
 * Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter: the TransferListener handed to
 * DefaultHttpDataSourceFactory; it measures nothing.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements TransferListener {
}
