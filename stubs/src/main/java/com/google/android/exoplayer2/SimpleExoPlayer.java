// Stand-in for com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer 2, not served): plays nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** Reports IDLE, READY once prepared with a source, and IDLE again after release. */
public class SimpleExoPlayer implements Player {
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private MediaSource mediaSource;

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        playbackState = mediaSource != null ? STATE_READY : STATE_IDLE;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void release() {
        mediaSource = null;
        playbackState = STATE_IDLE;
    }
}
