/*
 * Shows QR instructions with a next button. Clicking it asks the shared setup view model for setup
 * details. Once the returned LiveData emits, the fragment moves to the angled-instructions step.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.api.device.CameraRegistration;
import com.veldetro.myq.veldetro.R;

public class CameraQrInstructionsFragment extends Fragment
{
    private SetupCameraInstructionsViewModel instructionsViewModel;


    private void navigateToAngledInstructions(final CameraRegistration setupDetails) {
        instructionsViewModel.navigateTo("CameraSetUpQrAngledInstructions");
    }


    private void onNextClick(View view) {
        LiveData<CameraRegistration> setupDetailsData = instructionsViewModel.requestSetupDetails();
        // Clearing this fragment's observers first keeps repeated clicks from stacking observers,
        // which would navigate more than once per emission; this only helps if requestSetupDetails
        // returns the same LiveData object on each call.
        setupDetailsData.removeObservers(this);
        // Observed with the fragment as owner, so navigation runs only while the fragment is
        // started, and the observer is removed when the fragment is destroyed.
        setupDetailsData.observe(this, setupDetails -> navigateToAngledInstructions(setupDetails));
    }


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        final View layout = inflater.inflate(R.layout.fragment_camera_set_up_qr_instrucation,
                container, false);

        final Button nextButton = layout.findViewById(R.id.button_layout_generate_qr_next);
        nextButton.setOnClickListener(
                v -> onNextClick(v));

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instructionsViewModel = ViewModelProviders.of(getActivity()).get(SetupCameraInstructionsViewModel.class);
    }

}
