package com.veldetro.myq.base;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lifecycle-aware observable that sends only new updates after subscription, used for events like
 * navigation and Snackbar messages.
 * <p>
 * This avoids a common problem with events: on configuration change (like rotation) an update
 * can be emitted if the observer is active. This LiveData only calls the observable if there's an
 * explicit call to setValue() or sendEvent().
 * <p>
 * Note that only one observer is going to be notified of changes.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private static final String TAG = "SingleLiveEvent";

    /**
     * Set by each setValue and cleared by the first wrapper that delivers the value, so one value
     * goes to at most one observer.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(final LifecycleOwner owner, final Observer<T> observer) {

        // Every registered observer shares the single pending flag, so only the first one to see a
        // value receives it.
        if (hasObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        // Observe the internal MutableLiveData
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(final T t) {
                // Skips the replay LiveData sends when an observer becomes active again, e.g.
                // after rotation.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    public void setValue(final T v) {
        // Must be set before super.setValue, which dispatches to observers synchronously on the
        // main thread.
        pending.set(true);
        super.setValue(v);
    }

    /**
     * Used for cases where T is Void, to make calls cleaner.
     */
    public void sendEvent() {
        // Observers receive null as the value.
        setValue(null);
    }
}
