/*
 * Waits for a Wi-Fi scan to find setup devices and retries a limited number of times. After the
 * location check passes, the first scan runs 2.5 s after start. Each result reads the view model's
 * SSID list and either opens the discovered-devices screen or schedules another scan. Three empty
 * scans in a row log an error event and send the activity back to its setup step. The attempt
 * counter resets on each start, and the pending task is removed on stop.
 */
package com.veldetro.myq.features.setup;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import java.util.List;

public class SetupSearchingWifiFragment extends SetupBaseFragment
{
    private SetupDeviceBaseActivity activity;
    private WiFiSetupViewModel viewModel;
    private String wifiName;
    private int attemptCount = 0;
    private final Handler handler = new Handler();
    /**
     * Shared by the first delayed scan and each retry; onStop removes it.
     */
    private final Runnable retryTask = () -> pollDevices();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.setup_searching_wifi_device, container, false);
        setToolbarShown(false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity = (SetupDeviceBaseActivity)getActivity();
        if (activity != null) {
            viewModel = SetupDeviceActivity.getWiFiSetupViewModel(activity);
        }
        
        // The display name from the shared view model tags both the screen event and the error
        // event.
        wifiName = viewModel.getDisplayName();
        AnalyticsEvents.FlowEvent flowEvent = AnalyticsEvents.FlowEvent.SETUP_WGDO_LOOKING_FOR_DEVICE;
        getFeatureManager().logScreenEvent(activity, flowEvent, AnalyticsEvents.ScreenName.SETUP_WGDO_LOOKING_FOR_DEVICE, wifiName);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Reset so that returning to the screen gets a fresh set of attempts.
        attemptCount = 0;

        // When this returns true, the first scan is posted after a delay. Otherwise the dialog
        // answer arrives in onLocationDialogResult.
        if (activity.checkLocationPermission(true, true, R.string.Location_Services, R.string.Setup_access_location, result -> onLocationDialogResult(result))) {
            handler.postDelayed(retryTask, 2500L);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        handler.removeCallbacks(retryTask);
    }

    private void onLocationDialogResult(int action)
    {
        // Action 0 scans at once. Any other answer ends the host activity.
        if (action == 0) {
            pollDevices();
        }
        else {
            activity.finish();
        }
    }

    private void pollDevices()
    {
        // Each poll starts a new scan and observes its result. The Void value carries no data.
        viewModel.startScan(true).observe(this, wifiAdded -> onDevicesUpdated(wifiAdded));
    }

    private void onDevicesUpdated(Void wifiAdded)
    {
        List<String> deviceNames = viewModel.getSsidList();

        // Results are ignored when isAdded() is false.
        if (isAdded()) {
            if (!(deviceNames.isEmpty())) {
                onDevicesFound();
            }
            else {
                // Retry the scan twice before giving up.
                if (attemptCount++ < 2) {
                    handler.postDelayed(retryTask, 2500L);
                }
                else {
                    showSearchError();
                }
            }
        }
    }

    private void showSearchError()
    {
        AnalyticsEvents.FlowEvent flowEvent = AnalyticsEvents.FlowEvent.ERROR_WGDO_LOOKING_FOR_DEVICES;
        getFeatureManager().logScreenEvent(activity, flowEvent, AnalyticsEvents.ScreenName.ERROR_WGDO_LOOKING_FOR_DEVICES, wifiName);
        // Returns the activity to the setup step for the same device name after the error is
        // logged.
        activity.navigateToSetupStep(wifiName, true);
    }

    private void onDevicesFound()
    {
        // Any open dialog is dismissed before the discovered-devices screen is pushed.
        dismissDialog();
        pushFragment(new DiscoveredDevicesFragment(), "setup_device_discovered");
    }
}
