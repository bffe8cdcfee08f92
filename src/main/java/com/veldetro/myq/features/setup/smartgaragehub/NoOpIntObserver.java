/*
 * Singleton Integer observer that discards each value, so a LiveData can be observed without any
 * reaction.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.arch.lifecycle.Observer;

final class NoOpIntObserver implements Observer<Integer> {
    public static final NoOpIntObserver INSTANCE = new NoOpIntObserver();

    public final void onIgnoredValue(Integer value) {
    }

    @Override
    public void onChanged(Integer i) {
        onIgnoredValue(i);
    }
}
