/*
 * Lists the device groups of the selected gateway in an expandable list and reloads them on every
 * resume. onResume refreshes the session's device list, and on success a preference flag picks one
 * of two paths. One fetches alerts and applies them to auxiliary devices. The other fetches Nest
 * camera records into devices and copies their streaming flag and zones onto the cached devices.
 * Both paths end in refreshList, which binds the groups, sets the header and title, and hides the
 * progress bar. Account owners also get an unlink label that leads through a confirmation dialog
 * to a partner status call.
 */
package com.veldetro.myq.features.places;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.account.device.PartnerObserver;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.adapter.DeviceGroupAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.NestCamDevice;
import com.veldetro.api.partner.Partner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NestDeviceListFragment extends Fragment implements PartnerObserver.PartnerListener {

    private Device2 device;
    private SessionActivity activity;
    private ExpandableListView deviceListView;
    private DeviceGroupAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Groups from the session manager for the selected gateway, handed to the adapter on each
     * refresh.
     */
    private List<Device2> places;
    /**
     * Nest records from the latest fetch; created with each view and cleared before each fetch.
     */
    private List<NestCamDevice> devices;
    private View headerView;

    /**
     * String.compareTo is case-sensitive, so "Yard" sorts before "driveway" because uppercase
     * letters come first.
     */
    private static int compareSortKeys(NestCamDevice.Zone zoneA, NestCamDevice.Zone zoneB) {
        // orders zones by name
        return zoneA.getName().compareTo(zoneB.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nest_device_list, container, false);
        activity = (SessionActivity) getActivity();

        if (AppServices.getAppState().isAccountOwner()) {
            TextView unlinkAccountView = (TextView) view.findViewById(R.id.unlink_Account);
            unlinkAccountView.setVisibility(View.VISIBLE);

            String label = getResources().getString(R.string.PartnerUnlinkTitle);
            // Drops the last character of the localized title before using it as the label text.
            unlinkAccountView.setText(label.substring(0, label.length() - 1));
            unlinkAccountView.setOnClickListener(this::onUnlinkClicked);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.nest_progressBar);
        deviceListView = (ExpandableListView) view.findViewById(R.id.list_device);
        // A null indicator removes the default expand arrows from the groups.
        deviceListView.setGroupIndicator(null);
        headerView = view.findViewById(R.id.device_header);

        setHasOptionsMenu(true);

        devices = new ArrayList<>();

        // Sets the title from data already in the session; refreshList sets it again once the
        // reload finishes.
        updateTitle();

        return view;
    }

    private void onUnlinkConfirmed(DialogInterface dialog, int which) {

        // This fragment is the listener, but only onStatusChanged acts on the result.
        new PartnerObserver().observeStatus("5", this);
    }

    @Override
    public void onPartnersLoaded(boolean success, ArrayList<Partner> value) {
    }

    @Override
    public void onAuthStarted(boolean success, String partnerId) {
    }

    @Override
    public void onStatusChanged(boolean success) {

        if(success) {
            GoogleAnalyticsTracker.getInstance()
                    .trackDeviceControl("Nest_Account_unlink");

            // After a successful unlink the screen is left; on failure nothing happens and the
            // user stays here.
            activity.onBackPressed();
        }
    }

    private void onDevicesFetched(ApiResponse resp, ArrayList<Alert> data) {

        applyDeviceStates(data);
    }

    private void onAccountLoaded(ApiResponse resp, List newValue) {

        if (resp.isSuccess()) {

            if (AppServices.getPreferences().isDeviceStateApiEnabled()) {
                requestAccountUpdates();
            } else {
                fetchDevices();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so coming back to this screen reloads the list.
        AppServices.getSessionManager().refreshDeviceList((resp, data) -> onAccountLoaded((ApiResponse) resp, (List) data));
    }

    private void applyDeviceStates(List<Alert> deviceStates) {
        // update the device state
        for (Alert alert : deviceStates) {
            // Alerts are matched by label; unknown labels and non-auxiliary devices are skipped.
            Device2 target = Device2.findDevice(alert.getLabel());
            if (target != null) {
                if (target.isAuxiliaryType()) {
                    NestCamDevice nestDevice = (NestCamDevice) target;
                    nestDevice.setState(alert);
                }
            }
        }

        // Runs even when no alert matched, so the progress bar is still hidden.
        refreshList();
    }

    private void onDevicesAdded(boolean resp, String errorReason, List<NestCamDevice> newValue) {

        // On failure devices stays empty, but refreshList still runs to rebind the groups and hide
        // the progress bar.
        if (resp) {
            devices.addAll(newValue);
        }

        refreshList();
    }

    /**
     * Synchronized on the fragment, so overlapping callbacks run one at a time.
     */
    private synchronized void refreshList() {
        String activeAccountId = AppServices.getConfig().getSelectedGatewayId();
        places = AppServices.getSessionManager().getDevicesByGroup(activeAccountId);

        // copy the fetched Nest data onto the cached devices
        if (!AppServices.getPreferences().isDeviceStateApiEnabled()) {

            for (NestCamDevice device : devices) {
                NestCamDevice cached = (NestCamDevice) Device2.findDevice(device.getDeviceId());
                if (cached != null) {
                    cached.setStreaming(device.isStreamingNow());
                    // Clearing first keeps repeated refreshes from piling up duplicate zones on
                    // the cached device.
                    cached.getZones().clear();
                    List<NestCamDevice.Zone> zones = device.getZones();
                    if (zones != null && zones.size() > 1) {
                        // Sorts the fetched list in place; a list of zero or one zones needs no
                        // sort.
                        Collections.sort(zones, NestDeviceListFragment::compareSortKeys);
                    }
                    cached.getZones().addAll(zones);
                }
            }
        }

        // If no device matches the gateway id, the list and header keep their current state.
        device = AppServices.getSessionManager().getDeviceById(activeAccountId);

        if (device != null) {
            updateTitle();

            if (places != null && !places.isEmpty()) {

                headerView.setVisibility(View.VISIBLE);

                // The adapter is built once; later refreshes swap in the new groups and notify it.
                if (adapter == null) {
                    adapter = new DeviceGroupAdapter(getActivity(), deviceListView, places);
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
        String activeAccountId = AppServices.getConfig().getSelectedGatewayId();
        device = AppServices.getSessionManager().getDeviceById(activeAccountId);

        if (device != null) {
            // Skips the title while the fragment is detached; the text comes from the activity
            // captured in onCreateView.
            if (getActivity() != null) {
                String title = String.format("%s %s", activity.getString(R.string.ManagePlacesNest),
                        String.valueOf(device.getAttribute("name", "Home")));
                activity.setTitle(title);
            }
        }
    }

    private void requestAccountUpdates() {

        AppServices.getServerConfig().getRules((resp, data) -> onDevicesFetched(resp, data));
    }

    private void fetchDevices() {

        // Clearing here keeps results from an earlier resume out of the next refreshList.
        devices.clear();

        AppServices.getServerConfig().fetchNestDevices((success, errorMessage, models) -> onDevicesAdded(success, errorMessage, models));
    }

    private void showUnlinkDialog() {
        // Cancel has no listener and only closes the dialog; Unlink calls onUnlinkConfirmed.
        activity.getDialogHelper().showConfirmDialog(R.string.PartnerUnlinkTitle, R.string.PartnerUnlinkConfirmation,
                R.string.Cancel, R.string.Unlink, null, this::onUnlinkConfirmed);
    }
}
