/*
 * Shows the plug-in instructions. When the button is pressed, it asks the shared camera setup view
 * model to move on to QR scanning, which the host activity turns into the scan screen.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.myq.veldetro.R;

public class CameraSetUpPlugInInstructionsFragment extends Fragment {
    private SetupCameraInstructionsViewModel viewModel;

    private void onScanQrClicked(View view) {
        viewModel.navigateTo("CameraSetUpPlugInScanQRFragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_set_up_plug_in_instructions, container, false);
        Button nextButton = view.findViewById(R.id.button_camera_set_up_connection_status_next);
        nextButton.setOnClickListener((next) -> onScanQrClicked(next));

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the activity's scope so that the navigation request reaches the observer the
        // host activity registered.
        viewModel = ViewModelProviders.of(getActivity()).get(SetupCameraInstructionsViewModel.class);
    }
}
