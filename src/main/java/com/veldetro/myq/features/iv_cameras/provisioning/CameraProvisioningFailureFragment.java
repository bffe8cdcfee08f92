/*
 * Shows the provisioning-failure screen with the action bar's up arrow enabled. Its try-again
 * button sends the shared setup view model back to the plug-in network-selection step. The view
 * model is fetched in onCreate, which runs before onCreateView, so it is set before the button can
 * be clicked.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;

public class CameraProvisioningFailureFragment extends Fragment
{
    private SetupCameraInstructionsViewModel instructionsViewModel;


    private void onTryAgainClick(View view) {
        instructionsViewModel.navigateTo("CameraSetUpPlugInNetworkSelection");
    }


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        final View layout = inflater.inflate(R.layout.fragment_camera_setup_provisioning_failure,
                container, false);

        // The id must exist in this layout; otherwise findViewById returns null and
        // setOnClickListener throws.
        final Button tryAgainButton = layout.findViewById(R.id.button_layout_camera_provisioning_failure_try_again);
        tryAgainButton.setOnClickListener(
                v -> onTryAgainClick(v));

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((BaseActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Taken from the activity scope, so this is the same instance the earlier setup steps
        // filled in; the cast above also requires the host to be a BaseActivity.
        instructionsViewModel = ViewModelProviders.of(getActivity()).get(SetupCameraInstructionsViewModel.class);
    }

}
