package com.veldetro.myq.network;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/** This provides a wrapper for a thread's handler that keeps a weak reference to the listener. */
public class WeakHandler<T extends WeakHandler.MessageListener> extends Handler
{
    private final WeakReference<T> listenerRef;

    /**
     * Binds to the creating thread's Looper, which must exist. Only a weak reference is kept, so
     * callers must hold the listener themselves.
     */
    public WeakHandler(T listener)
    {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message message)
    {
        T listener = listenerRef.get();

        // Messages arriving after the listener is collected are dropped.
        if(listener != null)
        {
            listener.onMessage(message);
        }
    }

    /** The client must implement this interface to receive callbacks from the handler. */
    public interface MessageListener
    {
        void onMessage(Message message);
    }
}
