// Stand-in for com.google.android.exoplayer2.upstream.DataSource (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
