/*
 * Hands out one shared RequestListener, created from RestClient.getInstance() on first use.
 * Synchronizing on the class makes concurrent first calls create it only once.
 */
package com.veldetro.api;

public final class RequestManager {

    /**
     * Implemented by classes that receive an ApiRequest
     */
    public interface RequestListener {
        void onRequest(ApiRequest request);
        void onReset();
    }

    private static RequestListener listener;

    public synchronized static RequestListener getListener() {
        if (listener == null) {
            listener = RestClient.getInstance();
        }
        return listener;
    }
}
