/*
 * Stand-in for ExoPlayer 2.9's SimpleExoPlayer: keeps the prepared source, the play/pause flag,
 * the position and the playback state, and tells its listeners about state changes. It decodes
 * nothing, so a prepared source goes BUFFERING then READY and never ENDED.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;

    SimpleExoPlayer() {
    }

    /**
     * Listeners hear BUFFERING then READY before this returns.
     */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        positionMs = 0;
        setPlaybackState(STATE_BUFFERING);
        setPlaybackState(STATE_READY);
    }

    /**
     * Not in ExoPlayer's API: the source last given to prepare, for tests.
     */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyListeners();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public long getCurrentPosition() {
        // Stays where prepare or seekTo left it, while ExoPlayer's position moves forward during
        // playback.
        return positionMs;
    }

    @Override
    public void stop() {
        setPlaybackState(STATE_IDLE);
    }

    /**
     * Drops the listeners without telling them anything, as a released player is never used
     * again.
     */
    @Override
    public void release() {
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
