/*
 * Builds a QR image from the provisioning result and Wi-Fi credentials held in the shared setup
 * view model, shows it, and offers a next button to the progress step. Generation is requested in
 * onCreate through a second activity-scoped view model, whose bitmap LiveData feeds the image
 * view. onCreate runs before onCreateView, but the observer fires only once the fragment is
 * started, by which time qrImage has been assigned.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;

public class CameraQrGenerateFragment extends Fragment
{
    private SetupCameraInstructionsViewModel instructionsViewModel;

    /**
     * Assigned in onCreateView and written by the bitmap observer; it is replaced each time the
     * view is recreated.
     */
    private ImageView qrImage;


    private void onNextClick(View view) {
        instructionsViewModel.navigateTo("CameraSetUpPROGRESS");
    }


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        final View layout = inflater.inflate(R.layout.fragment_camera_set_up_qr_generate,
                container, false);

        qrImage = layout.findViewById(R.id.image_layout_camera_set_up_qr_image);

        final Button nextButton = layout.findViewById(R.id.button_layout_camera_set_up_qr_next);
        nextButton.setOnClickListener(
                v -> onNextClick(v));

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((BaseActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        instructionsViewModel = ViewModelProviders.of(getActivity()).get(SetupCameraInstructionsViewModel.class);
        // When hosted by the same activity as the scan step, this is the same
        // CameraSetUpQrViewModel instance that step uses.
        final CameraSetUpQrViewModel qrViewModel = ViewModelProviders.of(getActivity()).get(CameraSetUpQrViewModel.class);

        // The three values are read once here, so later changes to the password or provisioning
        // result do not regenerate the code unless the fragment is created again.
        qrViewModel.generateQrCode(instructionsViewModel.getProvisionResult(),
                                   instructionsViewModel.getWifiSsid(),
                                   instructionsViewModel.getWifiPassword());

        qrViewModel.getQrBitmap().observe(CameraQrGenerateFragment.this,
                bitmap -> qrImage.setImageBitmap(bitmap));
    }

}
