/*
 * Runs the camera setup flow as a stack of fragments, swapping them in response to a view model it
 * shares with them. The fragments get the same SetupCameraInstructionsViewModel through this
 * activity. The activity observes three of its values: a non-empty serial number pushes the
 * connection status screen, a chosen network pushes the password or QR instruction screen, and a
 * navigation tag pushes the matching screen or leaves for device management. The first screen
 * depends on whether Wi-Fi is reported as enabled.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.wifi.model.NetworkBase;

/**
 * Container activity for all fragments related to the setup of IPV cameras
 */

public class CameraSetUpActivity extends SessionActivity {

    /**
     * A network whose security is null, empty or anything other than exactly "open" needs a
     * password first. For example, "WPA2" leads to the password screen, while "open" goes straight
     * to the QR instructions.
     */
    private void showStatusFragment(NetworkBase status) {
        Fragment fragment;
        String title;

        if (TextUtils.isEmpty(status.getSecurity()) || !status.getSecurity().equals("open")) {
            fragment = new CameraWifiPasswordFragment();
            title = "CameraSetUpWifiPasswordFragment";
        } else {
            fragment = new CameraQrInstructionsFragment();
            title = "CameraSetUpQRInstructions";
        }

        pushFragment(fragment, title);
    }

    private void observeViewModel(SetupCameraInstructionsViewModel viewModel) {
        viewModel.getSerialNumber().observe(this, this::showConnectionFragment);
        viewModel.getSetupStatus().observe(this, this::showStatusFragment);
        viewModel.getNavigationTarget().observe(this, this::showFragmentByTag);
    }

    /**
     * Each known tag creates a new fragment instance, which is pushed under that same tag. The tag
     * must not be null, because a String switch dereferences it.
     */
    private void showFragmentByTag(String tag) {
        Fragment fragment;

        switch (tag) {
            case "CameraSetUpIntroduction":
                fragment = new CameraSetUpPlugInInstructionsFragment();
                break;
            case "CameraSetUpPlugInScanQRFragment":
                fragment = new CameraQrScanFragment();
                break;
            case "CameraSetUpPlugInNetworkSelection":
                fragment = new CameraSetUpNetworkSelectionFragment();
                break;
            case "CameraSetUpWifiPasswordFragment":
                fragment = new CameraWifiPasswordFragment();
                break;
            case "CameraSetUpOtherWifiFragment":
                fragment = new CameraSetUpAvailableNetworksFragment();
                break;
            case "CameraSetUpQRInstructions":
                fragment = new CameraQrInstructionsFragment();
                break;
            case "CameraSetUpQrAngledInstructions":
                fragment = new CameraQrGenerateFragment();
                break;
            case "CameraSetUpFinalScreen":
                fragment = new CameraRenameFragment();
                break;
            case "CameraSetUpDeviceProvisioningFailure":
                fragment = new CameraProvisioningFailureFragment();
                break;
            case "CameraSetUpPROGRESS":
                fragment = new CameraInitializeProgressFragment();
                break;

            case "CameraSetUpDeviceManagement":
                // Device management leaves this flow. The home screen is started with CLEAR_TOP,
                // so an existing instance below is brought forward and the activities above it are
                // removed. The extra names the screen it should open, and nothing is pushed here.
                Intent intent = new Intent(getApplicationContext(), HomeTabsActivity.class);
                // clear stack & attach to the top of back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("requested_fragment", "manage_devices");
                startActivity(intent);
                return;
            default:
                // An unknown tag is only logged, and the current screen stays.
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected tag");
                return;
        }

        pushFragment(fragment, tag);
    }

    private void showConnectionFragment(String serialNumber) {
        // A null or empty serial number is ignored, so resetting it does not push the connection
        // screen.
        if (TextUtils.isEmpty(serialNumber)) {
            return;
        }
        Fragment fragment = new CameraSetUpConnectionStatusFragment();
        pushFragment(fragment, "CameraSetUpConnectionFragment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WiFiSetupViewModel wiFiViewModel = SetupDeviceActivity.getWiFiSetupViewModel(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.camera_set_up));

        // The view model is scoped to this activity, so every fragment that asks with
        // getActivity() gets this same instance. Its observers are attached before the first
        // fragment is shown.
        SetupCameraInstructionsViewModel viewModel = ViewModelProviders.of(this).get(SetupCameraInstructionsViewModel.class);
        observeViewModel(viewModel);

        Fragment firstPage;
        String title;
        // The Wi-Fi enabled value must already be set here, because the Boolean is unboxed
        // directly.
        if (wiFiViewModel.getWifiEnabled().getValue()) {
            firstPage = new CameraSetUpPlugInInstructionsFragment();
            title = "CameraSetUpIntroduction";
        } else {
            firstPage = new CameraWifiPowerFragment();
            title = "CameraSetUpPlugInInstructionsFragment";
        }

        setContentFragment(firstPage, title);
    }
}
