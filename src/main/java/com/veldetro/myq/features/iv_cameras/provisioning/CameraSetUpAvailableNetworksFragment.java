/*
 * Lists the Wi-Fi networks held by the shared Wi-Fi setup view model. The network the user taps
 * goes to the camera setup view model, and the activity's observer on that view model then picks
 * the next screen.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.myq.adapter.WifiNetworkAdapter;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.wifi.model.NetworkBase;

public class CameraSetUpAvailableNetworksFragment extends Fragment {
    private SetupCameraInstructionsViewModel setupViewModel;
    private WifiNetworkAdapter networkAdapter;

    /**
     * Setting the setup status is what moves the flow on. The host activity observes it and opens
     * the password screen for a secured network or the QR instructions for an open one.
     */
    private void onNetworkSelected(AdapterView<?> parent, View view, int position, long id) {
        NetworkBase selectedNetwork = networkAdapter.getItem(position);
        setupViewModel.setSetupStatus(selectedNetwork);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_set_up_available_networks, container, false);
        ListView availableNetworks = view.findViewById(R.id.list_layout_available_networks_wifis);
        // The adapter was built in onCreate, which runs before onCreateView.
        availableNetworks.setAdapter(networkAdapter);

        availableNetworks.setOnItemClickListener((parent, networkView, position, id) -> {
            onNetworkSelected(parent, networkView, position, id);
        });

        // All three bullets reuse one included layout, so each text view is looked up inside its
        // own include. A lookup on the whole view would find only the first.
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
        WiFiSetupViewModel wiFiModel = SetupDeviceActivity.getWiFiSetupViewModel((BaseActivity) getActivity());
        setupViewModel = ViewModelProviders.of(getActivity())
                .get(SetupCameraInstructionsViewModel.class);



        // The adapter takes the network list value as it is when the fragment is created. This
        // fragment does not observe later changes to that list.
        networkAdapter = new WifiNetworkAdapter(getActivity(), R.layout.network_item_row, wiFiModel.getNetworkList().getValue());
    }
}
