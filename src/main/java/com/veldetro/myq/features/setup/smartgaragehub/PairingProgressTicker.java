/*
 * Timer step for PairingMotorFragment: each run bumps the fragment's progress bar by one and posts
 * itself again on the same Handler with the same delay.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Handler;
import android.widget.ProgressBar;

import com.veldetro.myq.resources.ResourceIds.Ids;

/**
 * Advances the pairing progress bar by one step per tick for up to 15 minutes after the fragment was created.
 */
public final class PairingProgressTicker implements Runnable {

    final Handler handler;
    final PairingMotorFragment fragment;
    final long delayMillis;

    PairingProgressTicker(Handler handler, PairingMotorFragment fragment, long delayMillis) {
        this.handler = handler;
        this.fragment = fragment;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        // Elapsed time is measured from the fragment's creation, not from when this ticker was
        // posted.
        if(System.currentTimeMillis() - PairingMotorFragment.getStartTime(this.fragment) < 900000L) {
            ((ProgressBar)this.fragment.findCachedViewById(Ids.progress_bar)).incrementProgressBy(1);
            this.handler.postDelayed((Runnable)this, this.delayMillis);
        } else {
            // Not reposting ends the loop, and removing the fragment's current ticker also clears
            // any copy of it already queued.
            PairingMotorFragment.getHandler(this.fragment).removeCallbacks(PairingMotorFragment.getTickRunnable(this.fragment));
        }

    }
}
