// Stand-in for com.google.android.exoplayer2.trackselection.DefaultTrackSelector (ExoPlayer 2, not served).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
