package com.veldetro.myq.features.iv_cameras.presenter;

import com.veldetro.myq.features.iv_cameras.CameraMainFragment;

/**
 * Presenter for all operations related to the SetUp of the camera.
 */
public class CameraSetUpPresenter implements StreamPresenter {


    /**
     * The view argument is not stored, and start and stop do nothing, so this presenter keeps no
     * reference to the fragment.
     */
    public CameraSetUpPresenter(CameraMainFragment view) {

    }


    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
