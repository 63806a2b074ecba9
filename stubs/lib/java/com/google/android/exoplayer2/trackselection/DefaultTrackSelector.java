/*
 * Stand-in for ExoPlayer 2.9's DefaultTrackSelector: an empty token for ExoPlayerFactory, as no
 * tracks are selected.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
