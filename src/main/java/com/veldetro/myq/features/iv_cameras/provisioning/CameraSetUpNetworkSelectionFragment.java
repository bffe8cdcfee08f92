/*
 * Lets the user confirm the phone's current Wi-Fi network for the camera or pick a different one.
 * While resumed, it watches the Wi-Fi setup view model's device status to show the current SSID. A
 * receiver is registered in onResume and unregistered in onPause. Choosing the current network
 * passes that status to the camera setup view model. Choosing another network requires location
 * permission, then runs a scan and opens the network list once the scan signals that it has
 * finished.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModelProviders;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.wifi.model.NetworkBase;

public class CameraSetUpNetworkSelectionFragment extends Fragment implements View.OnClickListener, BaseActivity.PermissionResultListener {
    private SetupCameraInstructionsViewModel viewModel;
    private WiFiSetupViewModel wifiSetupViewModel;
    private TextView ssidText;
    private Button currentNetworkButton;
    private Button differentNetworkButton;
    private ProgressBar progressBar;

    private void showSsid(NetworkBase currentNetwork) {
        ssidText.setText(currentNetwork.getSsid());
    }

    /**
     * The scan's LiveData carries no value, only the signal that the scan finished. The list
     * screen is opened and the spinner hidden at that point.
     */
    private void showOtherWifiFragment(Void v) {
        viewModel.navigateTo("CameraSetUpOtherWifiFragment");
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void requestLocationPermission() {
        // If permission is not yet held, this fragment is registered for the outcome.
        // onPermissionResult then calls back into this method to check again and scan.
        boolean havePermission = ((BaseActivity) getActivity()).checkLocationPermission(true, true,
                R.string.Location_Services, R.string.Setup_access_location, this);

        if (havePermission) {
            progressBar.setVisibility(View.VISIBLE);
            wifiSetupViewModel.startScan(false).observe(this, this::showOtherWifiFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer and receiver are added here and removed in onPause. As a result, the SSID
        // updates only while the screen is visible, and no receiver outlives the pause.
        wifiSetupViewModel.getDeviceStatus().observe(this, this::showSsid);
        wifiSetupViewModel.registerReceiver2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_set_up_network_selection, container, false);
        ssidText = view.findViewById(R.id.text_text_layout_camera_set_up_choose_network_title_ssid);
        currentNetworkButton = view.findViewById(R.id.btn_layout_camera_set_up_choose_network_current_network);
        differentNetworkButton = view.findViewById(R.id.btn_layout_camera_set_up_choose_network_different_network);
        progressBar = view.findViewById(R.id.progress_layout_camera_set_up_choose_network_loading);


        currentNetworkButton.setOnClickListener(this);
        differentNetworkButton.setOnClickListener(this);

        View bulletALayout = view.findViewById(R.id.include_layout_camera_set_up_choose_network_bullet_layout_bullet_a);
        TextView bulletA = bulletALayout.findViewById(R.id.txt_layout_generate_qr_sub_title);

        View bulletBLayout = view.findViewById(R.id.include_layout_camera_set_up_choose_network_bullet_layout_bullet_b);
        TextView bulletB = bulletBLayout.findViewById(R.id.txt_layout_generate_qr_sub_title);

        View bulletCLayout = view.findViewById(R.id.include_layout_camera_set_up_choose_network_bullet_layout_bullet_c);
        TextView bulletC = bulletCLayout.findViewById(R.id.txt_layout_generate_qr_sub_title);

        bulletA.setText(R.string.make_sure_camera_on);
        bulletB.setText(R.string.wifi_is_on);
        bulletC.setText(R.string.phones_wifi_on);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(SetupCameraInstructionsViewModel.class);
        wifiSetupViewModel = SetupDeviceActivity.getWiFiSetupViewModel((BaseActivity) getActivity());

        // The status is requested once, when the fragment is created, before the status observer
        // is attached in onResume.
        wifiSetupViewModel.refreshStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        wifiSetupViewModel.getDeviceStatus().removeObservers(this);
        wifiSetupViewModel.unregisterReceiver2();
    }

    @Override
    public void onClick(View view) {
        if (view == currentNetworkButton) {

            // Passes the latest device status as the chosen network, and the host activity picks
            // the password or QR screen from its security value. The status must already be set,
            // because that activity reads its security without a null check.
            viewModel.setSetupStatus(wifiSetupViewModel.getDeviceStatus().getValue());
        } else if (view == differentNetworkButton) {
            requestLocationPermission();
        }
    }

    @Override
    public void onPermissionResult(int result) {
        // Any other result leaves the screen as it is, and no scan starts.
        if (result == PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        }
    }
}
