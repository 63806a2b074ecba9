/*
 * Stand-in for ExoPlayer 2.9's DefaultLoadControl: an empty token for ExoPlayerFactory, as nothing
 * is buffered.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
