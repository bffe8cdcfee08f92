package com.veldetro.myq.features.places;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.g_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ServiceLocator;
import com.veldetro.api.ApiResponse;
import com.veldetro.account.device.PartnerObserver;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.adapter.DeviceGroupAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsTracker;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.NestCamDevice;
import com.veldetro.api.partner.Partner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NestDeviceListFragment extends g_2 implements PartnerObserver.PartnerListener {

    private Device2 device;
    private SessionActivity activity;
    private ExpandableListView deviceListView;
    private DeviceGroupAdapter adapter;
    private ProgressBar progressBar;
    private List<Device2> places;
    private List<NestCamDevice> devices;
    private View headerView;

    /**
     * Uses String.compareTo, so the order is case-sensitive and a null name throws.
     */
    private static int compareSortKeys(NestCamDevice.Zone zoneA, NestCamDevice.Zone zoneB) {
        // orders zones by name
        return zoneA.getName().compareTo(zoneB.getName());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nest_device_list, container, false);
        activity = (SessionActivity) r();

        if (ServiceLocator.getAppState().isAccountOwner()) {
            TextView unlinkAccountView = (TextView) view.findViewById(R.id.unlink_Account);
            unlinkAccountView.setVisibility(View.VISIBLE);

            String label = s().getString(R.string.PartnerUnlinkTitle);
            // Drops the last character of the unlink title for this label, so the string resource
            // must not be empty or substring throws.
            unlinkAccountView.setText(label.substring(0, label.length() - 1));
            unlinkAccountView.setOnClickListener(this::onUnlinkClicked);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.nest_progressBar);
        deviceListView = (ExpandableListView) view.findViewById(R.id.list_device);
        deviceListView.setGroupIndicator(null);
        headerView = view.findViewById(R.id.device_header);

        e(true);

        // Must exist before any fetch callback, which adds to or reads this list.
        devices = new ArrayList<>();

        updateTitle();

        return view;
    }

    private void onUnlinkConfirmed(DialogInterface dialog, int which) {

        new PartnerObserver().observeStatus("5", this);
    }

    @Override
    public void onPartnersLoaded(boolean success, ArrayList<Partner> value) {
    }

    @Override
    public void onPartnerLinkResult(boolean success, String partnerId) {
    }

    @Override
    public void onPartnerUnlinked(boolean success) {

        // A failed unlink leaves the user on this screen with no further action.
        if(success) {
            AnalyticsTracker.getInstance()
                    .trackDeviceControl("Nest_Account_unlink");

            activity.onBackPressed();
        }
    }

    private void onDevicesFetched(ApiResponse resp, ArrayList<Alert> data) {

        applyDeviceStates(data);
    }

    private void onAccountLoaded(ApiResponse resp, List newValue) {

        // On failure nothing is fetched and the progress bar stays visible, since only refreshList
        // hides it.
        if (resp.isSuccess()) {

            if (ServiceLocator.getPreferences().isDeviceStateApiEnabled()) {
                requestAccountUpdates();
            } else {
                fetchDevices();
            }
        }
    }

    @Override
    public void C() {
        super.C();

        // Every call reloads accounts; the list is refreshed only after that load reports success.
        ServiceLocator.getSessionManager().refreshAccounts((resp, data) -> onAccountLoaded((ApiResponse) resp, (List) data));
    }

    private void applyDeviceStates(List<Alert> deviceStates) {
        // update the device state
        for (Alert alert : deviceStates) {
            Device2 target = Device2.findDevice(alert.getDeviceId());
            if (target != null) {
                if (target.isNest()) {
                    NestCamDevice nestDevice = (NestCamDevice) target;
                    nestDevice.setState(alert);
                }
            }
        }

        refreshList();
    }

    private void onDevicesAdded(boolean resp, String errorReason, List<NestCamDevice> newValue) {

        // A failed fetch still refreshes the list so the progress bar is hidden.
        if (resp) {
            devices.addAll(newValue);
        }

        refreshList();
    }

    /**
     * Synchronized so refreshes triggered by separate fetch callbacks do not interleave on this
     * fragment's fields.
     */
    private synchronized void refreshList() {
        String activeAccountId = ServiceLocator.getConfig().getActiveAccountId();
        places = ServiceLocator.getSessionManager().getPlaces(activeAccountId);

        // copy the fetched Nest data onto the cached devices
        if (!ServiceLocator.getPreferences().isDeviceStateApiEnabled()) {

            for (NestCamDevice device : devices) {
                NestCamDevice cached = (NestCamDevice) Device2.findDevice(device.getDeviceId());
                if (cached != null) {
                    cached.setStreaming(device.isStreaming());
                    // Zones are replaced, not merged, so stale zones from an earlier fetch are
                    // dropped.
                    cached.getZones().clear();
                    List<NestCamDevice.Zone> zones = device.getZones();
                    // Lists of zero or one zone are already in order and skip the sort.
                    if (zones != null && zones.size() > 1) {
                        Collections.sort(zones, NestDeviceListFragment::compareSortKeys);
                    }
                    cached.getZones().addAll(zones);
                }
            }
        }

        device = ServiceLocator.getSessionManager().getHome(activeAccountId);

        // Without a home for the active account the title and list are left unchanged, but the
        // progress bar is still hidden.
        if (device != null) {
            updateTitle();

            if (places != null && !places.isEmpty()) {

                headerView.setVisibility(View.VISIBLE);

                // The adapter is built once and later refreshes reuse it with the new places.
                if (adapter == null) {
                    adapter = new DeviceGroupAdapter(r(), deviceListView, places);
                    deviceListView.setAdapter(adapter);
                } else {
                    adapter.setDevices(places);
                    adapter.notifyDataSetChanged();
                }
            }  else {
                headerView.setVisibility(View.GONE);
            }
        }

        progressBar.setVisibility(View.GONE);
    }

    private void onUnlinkClicked(View v) {
        showUnlinkDialog();
    }

    private void updateTitle() {
        String activeAccountId = ServiceLocator.getConfig().getActiveAccountId();
        device = ServiceLocator.getSessionManager().getHome(activeAccountId);

        if (device != null) {
            if (r() != null) {
                String title = String.format("%s %s", activity.getString(R.string.ManagePlacesNest),
                        String.valueOf(device.getAttribute("name", "Home")));
                activity.setTitle(title);
            }
        }
    }

    private void requestAccountUpdates() {

        ServiceLocator.getServerConfig().fetchDeviceStates((resp, data) -> onDevicesFetched(resp, data));
    }

    private void fetchDevices() {

        // Cleared before each fetch so repeated calls replace the list instead of adding duplicate
        // devices.
        devices.clear();

        ServiceLocator.getServerConfig().fetchNestDevices((success, errorMessage, models) -> onDevicesAdded(success, errorMessage, models));
    }

    private void showUnlinkDialog() {
        activity.getDialogHelper().showConfirmationDialog(R.string.PartnerUnlinkTitle, R.string.PartnerUnlinkConfirmation,
                R.string.Cancel, R.string.Unlink, null, this::onUnlinkConfirmed);
    }
}
