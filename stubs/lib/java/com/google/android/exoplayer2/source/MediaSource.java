/*
 * Stand-in for ExoPlayer 2.9's MediaSource: the type SimpleExoPlayer.prepare takes.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
