/*
 * Shows the scanned camera's serial number while the camera is registered with the service, then
 * reports the outcome. On start it reads the serial number from the shared view model and triggers
 * the registration, whose response arrives as a one-shot event. On success the Next button still
 * leads to network selection. On failure the error is shown in red and the button becomes Back.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.veldetro.R;

public class CameraSetUpConnectionStatusFragment extends Fragment {
    private SetupCameraInstructionsViewModel viewModel;
    private TextView serialNumberText;
    private TextView titleText;
    private TextView subTitleText;
    private Button nextButton;
    private ProgressBar progressBar;
    /**
     * Kept from onCreateView so that colors and strings can be resolved in the result callback.
     */
    private Activity hostActivity;
    private ImageView redCircleImage;

    private void showConnectionResult(ApiResponse response) {
        // The spinner is hidden for both outcomes, but only a failure changes the rest of the
        // screen.
        progressBar.setVisibility(View.GONE);

        if (!response.isSuccess()) {
            titleText.setText(response.getErrorMessage());
            int colorId = ContextCompat.getColor(hostActivity, R.color.red);
            titleText.setTextColor(colorId);
            subTitleText.setText("");
            subTitleText.setTypeface(subTitleText.getTypeface(), Typeface.BOLD);
            subTitleText.setTextColor(colorId);
            nextButton.setText(hostActivity.getString(R.string.back));
            redCircleImage.setVisibility(View.VISIBLE);
            // Replaces the Next listener, so after a failure the button returns to the previous
            // screen instead of moving on.
            nextButton.setOnClickListener((view) -> onBackClicked(view));
        }
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    private void onNextClicked(View view) {
        // The host activity maps this tag to the network selection screen.
        viewModel.navigateTo("CameraSetUpPlugInNetworkSelection");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fetched here rather than in onCreate. onStart relies on it being set, which holds
        // because onCreateView runs before onStart.
        viewModel = ViewModelProviders.of(getActivity()).get(SetupCameraInstructionsViewModel.class);
        hostActivity = getActivity();
        View fragmentView = inflater.inflate(R.layout.fragment_camera_set_up_connection_status, container, false);
        titleText = fragmentView.findViewById(R.id.text_layout_camera_set_up_connection_status_title);
        subTitleText = fragmentView.findViewById(R.id.text_layout_camera_set_up_connection_status_sub_title);
        serialNumberText = fragmentView.findViewById(R.id.text_camera_set_up_connection_status_serial_number);
        progressBar = fragmentView.findViewById(R.id.progress_layout_camera_set_up_choose_network_loading);
        redCircleImage = fragmentView.findViewById(R.id.image_layout_camera_set_up_connection_status_red_circle);
        nextButton = fragmentView.findViewById(R.id.button_camera_set_up_connection_status_next);
        nextButton.setOnClickListener((view) -> onNextClicked(view));
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        String serialNumber = viewModel.getSerialNumber().getValue();
        serialNumberText.setText(serialNumber);
        // Each call to observeDeviceInfo sends a new registration request for the current serial
        // number, so every start of this fragment registers the camera again.
        viewModel.observeDeviceInfo().observe(this, this::showConnectionResult);
    }
}
