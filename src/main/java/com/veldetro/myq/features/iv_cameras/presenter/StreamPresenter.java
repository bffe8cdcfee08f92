package com.veldetro.myq.features.iv_cameras.presenter;

/**
 * Drives what a camera screen plays: started once the stream session is known, stopped when the
 * screen goes away.
 */
public interface StreamPresenter {
    void start();

    void stop();
}
