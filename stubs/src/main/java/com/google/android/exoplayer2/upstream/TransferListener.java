// Stand-in for com.google.android.exoplayer2.upstream.TransferListener (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
