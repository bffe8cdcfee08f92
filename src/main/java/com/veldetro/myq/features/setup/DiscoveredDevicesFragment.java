/*
 * Shows the SSIDs found by the Wi-Fi setup view model as a tappable list. It rescans on start and
 * on pull-to-refresh, and hands the chosen entry back to the view model before pushing the
 * connecting screen. onCreate seeds the list from the view model and saves its display name.
 * onCreateView binds an adapter over that same list object, so later reloads refill the list in
 * place and then only need notifyDataSetChanged. A scan that yields no SSIDs leaves this screen
 * through the host's back handling.
 */
package com.veldetro.myq.features.setup;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.wifi.ConnectingToDeviceFragment;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DiscoveredDevicesFragment extends ListFragment implements View.OnClickListener {

    private List<String> discoveredDevices;
    private ArrayAdapter<String> deviceAdapter;
    /**
     * Cast of the hosting activity; attaching this fragment to any other activity type throws
     * ClassCastException here.
     */
    private SetupDeviceBaseActivity setupHost;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Display name read in onCreate and written back after setDeviceType when an item is picked,
     * so the view model holds the name seen at creation when the connecting screen opens.
     */
    private String selectedNetwork;
    private WiFiSetupViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupHost = (SetupDeviceBaseActivity) getActivity();
        discoveredDevices = new ArrayList<>();
        viewModel = SetupDeviceActivity.getWiFiSetupViewModel(setupHost);
        discoveredDevices.addAll(viewModel.getSsidList());
        selectedNetwork = viewModel.getDisplayName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.setup_select_discovered_device, container, false);

        setupHost.setToolbarShown(true);
        setupHost.setToolbarTitle(getString(R.string.Discovered));

        // The adapter wraps discoveredDevices itself, which is why onDevicesLoaded clears and
        // refills that list instead of assigning a new one.
        deviceAdapter = new ArrayAdapter<>(setupHost, R.layout.list_device_item, R.id.item_title, discoveredDevices);

        setListAdapter(deviceAdapter);

        refreshLayout = root.findViewById(R.id.swiperefresh);
        refreshLayout.measure(16777215, 16);
        refreshLayout.setOnRefreshListener(this::refreshDevices);

        TextView textView = root.findViewById(R.id.text_add_other_device);
        textView.setText(ViewUtils.capitalizeWords(Objects.requireNonNull(getActivity()), R.string.add_different_device));
        textView.setOnClickListener(this);

        return root;
    }

    /**
     * Scan-result observer: the Void payload carries nothing, so fresh SSIDs are read from the
     * view model. The spinner is stopped first so it also stops on the empty path that leaves the
     * screen.
     */
    private void onDevicesLoaded(Void unused) {
        refreshLayout.setRefreshing(false);
        discoveredDevices.clear();
        discoveredDevices.addAll(viewModel.getSsidList());

        if (discoveredDevices.isEmpty()) {
            // return to previous screen if no discovered devices found
            setupHost.onBackPressed();
        } else {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call registers a new observer on the LiveData from startScan, bound to this fragment's
     * lifecycle; it runs from onStart and from the swipe gesture.
     */
    private void refreshDevices() {
        viewModel.startScan(true)
                .observe(this, this::onDevicesLoaded);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions at or past the current list size are ignored, so a click that arrives after a
        // reload shrank the list does nothing.
        if (position < discoveredDevices.size()) {
            AppAnalytics.obtain(setupHost).logScreenEvent(setupHost, AnalyticsEvents.FlowEvent.SETUP_WGDO_DISCOVERED,
                    AnalyticsEvents.ScreenName.SETUP_WGDO_DISCOVERED, viewModel.getDisplayName());
            viewModel.setDeviceType(discoveredDevices.get(position));
            viewModel.setDisplayName(selectedNetwork);
            setupHost.pushFragment(new ConnectingToDeviceFragment(), "setup_connecting_device");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshDevices( );
    }

    @Override
    public void onClick(View v) {
        setupHost.isGpsDisabled();
    }
}
