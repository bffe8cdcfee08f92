/*
 * Shows a progress screen while the shared setup view model polls the camera connection. When the
 * poll emits a Boolean, it moves to the final setup screen or to the provisioning-failure screen.
 * The view model comes from the activity scope, so navigation goes through the same instance the
 * other setup steps use.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;

public class CameraInitializeProgressFragment extends Fragment
{
    private SetupCameraInstructionsViewModel instructionsViewModel;


    /**
     * True leads to the final screen and false to the failure screen; the if unboxes the Boolean,
     * so a null emission throws a NullPointerException.
     */
    private void navigateAfterProvisioning(Boolean provisionedSuccessfully) {

        if (provisionedSuccessfully) {
            instructionsViewModel.navigateTo("CameraSetUpFinalScreen");
        }
        else {
            instructionsViewModel.navigateTo("CameraSetUpDeviceProvisioningFailure");
        }

    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_camera_setup_up_initialize_progress,
                container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instructionsViewModel = ViewModelProviders.of(getActivity()).get(SetupCameraInstructionsViewModel.class);

        // startConnectionPolling is called in onCreate, so it runs once per fragment creation
        // rather than per view inflation; with the fragment as lifecycle owner, results arrive
        // only while the fragment is at least started.
        instructionsViewModel.startConnectionPolling().observe(
                CameraInitializeProgressFragment.this,
                provisionedSuccessfully -> navigateAfterProvisioning(provisionedSuccessfully));
    }

}
