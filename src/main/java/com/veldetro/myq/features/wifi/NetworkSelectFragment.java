/*
 * Lets the user pick the Wi-Fi network the hub should join and starts hub provisioning with it.
 * onResume asks the hub for scan results, but only while the phone is on the setup network; the
 * refresh button and swipe gesture repeat that scan. The results fill a list shared with the
 * adapter, always ending with a hidden "Other" entry. A tap opens a password dialog, whose result
 * is validated before HubProvisionFragment is shown with the chosen config.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.DeviceSetupClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.adapter.WifiNetworkAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.dialog.WifiPasswordDialog;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.network.MessageHelper;
import com.veldetro.wifi.model.WifiNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Allows the user to choose a wifi network
 */
public class NetworkSelectFragment extends Fragment {

    private ListView networkList;
    private WifiNetworkAdapter networkAdapter;
    private GatewayActivity activity;
    /**
     * The same list instance is handed to the adapter, so populateNetworks changes it in place and
     * only notifies the adapter.
     */
    private List<WifiNetwork> networks;

    private TextView emptyMessage;
    private ProgressBar progressBar;
    private ImageView refreshButton;
    private DeviceSetupClient hubClient;
    /**
     * Built once in onCreate and appended after every refresh; marked hidden so the user can type
     * an SSID that was not scanned.
     */
    private WifiNetwork otherNetwork;
    private SwipeRefreshLayout refreshLayout;

    /**
     * With 3 scanned networks plus Other, networks.size() is 4, so positions 0 to 3 open the
     * dialog and position 4, the footer, does nothing.
     */
    private void onNetworkItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignore clicks past the end of the network list, such as on the footer
        if (position < networks.size()) {
            showPasswordDialog(networks.get(position));
        }
    }

    /**
     * The listener set here hands the dialog's result to validateAndConnect, which only starts
     * setup when the input passes.
     */
    private void showPasswordDialog(WifiNetwork ssid) {
        WifiPasswordDialog dialog = new WifiPasswordDialog();
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        dialog.setCredentials(ssid);
        dialog.setCompleteListener(this::validateAndConnect);
    }

    /**
     * Rebuilds the list from the scan map, skipping empty SSIDs and those starting with "MyQ-". A
     * null map leaves only the Other entry.
     */
    private void populateNetworks(HashMap<String, WifiNetwork> map) {
        networks.clear();
        if (map != null) {
            for (WifiNetwork network : map.values()) {
                String ssid = network.getSsid();
                if (!ssid.isEmpty() && !ssid.startsWith("MyQ-")) {
                    networks.add(network);
                }
            }
        }
        networks.add(otherNetwork);

        // The adapter is created on the first load only; later loads reuse it and just notify it
        // of the changed list.
        if (networkAdapter == null) {
            networkAdapter = new WifiNetworkAdapter(activity, R.layout.network_item_row, networks);
            networkList.setAdapter(networkAdapter);
        } else {
            networkAdapter.notifyDataSetChanged();
        }

        emptyMessage.setVisibility(!networks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * setConfig runs before setContentFragment, so the new fragment has its config when its view
     * is created and saves it to the hub.
     */
    private void startHubSetup(WifiNetwork config) {
        HubProvisionFragment fragment = new HubProvisionFragment();
        fragment.setConfig(config);
        activity.setContentFragment(fragment, "wifi_setup");
    }

    private void onRefreshClick(View v) {
        loadNetworks();
    }

    /**
     * Rejects an empty SSID, and a secured network without a password. After that a secured
     * network's password must be at least 8 characters: 7 characters shows WiFi_Password_len,
     * while 8 continues to setup.
     */
    private void validateAndConnect(WifiNetwork config) {
        MessageHelper promptHelper = activity.getDialogHelper();
        if (TextUtils.isEmpty(config.getSsid())
                || config.isSecured() && TextUtils.isEmpty(config.getPassword())) {
            promptHelper.showMessage(R.string.NetworkInfo_Empty);
        } else if (config.isSecured() && config.getPassword().length() < 8) {
            promptHelper.showMessage(R.string.WiFi_Password_len);
        } else {
            startHubSetup(config);
        }
    }

    /**
     * Hides the refresh button and shows the spinner until onNetworksLoaded restores them.
     */
    private void loadNetworks() {
        refreshButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        hubClient.scanResults(this::onNetworksLoaded);
    }

    /**
     * The controls are restored on every response, but a failed scan leaves the previous list
     * unchanged.
     */
    private void onNetworksLoaded(ApiResponse response, HashMap<String, WifiNetwork> map) {
        if (response.isSuccess()) {
            populateNetworks(map);
        }
        refreshLayout.setRefreshing(false);
        refreshButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scans only while the phone is on the setup network, so returning from elsewhere does not
        // trigger a scan on another network.
        if (NetworkHelper.getInstance().isMyQNetwork()) {
            loadNetworks();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wifi_select_network, container, false);
        activity.setTitle(R.string.Choose_Network);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        refreshLayout.measure(16777215, 16);
        // Swipe-to-refresh and the refresh button both call loadNetworks, and onNetworksLoaded
        // stops the swipe indicator.
        refreshLayout.setOnRefreshListener(this::loadNetworks);
        emptyMessage = (TextView) rootView.findViewById(R.id.text_select_network);
        refreshButton = (ImageView) rootView.findViewById(R.id.refresh_network);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        refreshButton.setOnClickListener(this::onRefreshClick);
        networkList = (ListView) rootView.findViewById(R.id.networkListview);

        networkList.setOnItemClickListener(this::onNetworkItemClick);

        View space = new View(activity);
        // The footer is selectable, so its clicks reach onNetworkItemClick, which filters them by
        // position.
        networkList.addFooterView(space, null, true);

        // Starts the overall provisioning timing that HubProvisionFragment ends on success or
        // failure.
        GoogleAnalyticsTracker.getInstance().startTiming("wifi_provisioning", "wp_enter_in_app_provisioning");

        return rootView;
    }

    /**
     * Sets up activity, the networks list and otherNetwork before onCreateView and onResume use
     * them.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hubClient = AppServices.getServerConfig().getDeviceSetupClient();
        networks = new ArrayList<>();
        activity = (GatewayActivity) getActivity();
        otherNetwork = new WifiNetwork();
        otherNetwork.setSsid(activity.getString(R.string.Other));
        otherNetwork.setHidden(true);
    }
}
