/*
 * Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection: only its Factory, an empty token, as no
 * tracks are selected.
 */
package com.google.android.exoplayer2.trackselection;

public class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
