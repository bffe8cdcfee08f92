/*
 * Decides where device setup goes once the account's device list is known. If the refreshed list
 * has devices, setup ends by opening places and finishing the host activity. If the list is empty,
 * it checks location permission and starts a Wi-Fi scan. A shared handler then runs
 * checkDevicesFound after a 5-second timeout, which shows discovered devices or calls the
 * activity's GPS check. When no account is selected on resume, accounts are fetched first, and the
 * device-list refresh follows from one of two result handlers.
 */
package com.veldetro.myq.features.setup;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceListManager;
import com.veldetro.account.device.AccountController;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.myq.network.DialogHelper;

import java.util.List;

public class SetupLoadingDevicesFragment extends BaseFragment implements DeviceListManager.DeviceListListener, BaseActivity.PermissionResultListener
{
    /**
     * Cast from getActivity() in onCreate. finishSetup, checkDevicesFound and onDeviceListComplete
     * call it directly, so they rely on the fragment having been attached when it was created.
     */
    private SetupDeviceBaseActivity activity;
    private WiFiSetupViewModel viewModel;
    /**
     * Filled from the view model's SSID list, both by the scan observer and by checkDevicesFound.
     */
    private List<String> deviceNames;
    private final Handler handler = new Handler();
    /**
     * Posted by startDeviceScan, and removed in onPause and at the start of checkDevicesFound.
     */
    private final Runnable timeoutTask = () -> checkDevicesFound();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.setup_loading_devices, container, false);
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
    }

    @Override
    public void onDeviceListComplete(ApiResponse response, List<Device2> deviceList)
    {
        // The callback does nothing unless the session manager reports the list as loaded.
        if (AppServices.getSessionManager().isDeviceListLoaded()) {

            if ((deviceList == null) || (deviceList.isEmpty())) {
                // The fragment is passed as the listener. When this returns false, scanning waits
                // for onPermissionResult.
                if (activity.checkLocationPermission(true, true, R.string.Location_Services, R.string.Setup_access_location, this)) {
                    startDeviceScan();
                }
            }
            else {
                finishSetup();
            }
        }
    }

    @Override
    public void onPermissionResult(int action)
    {
        // Action 0 starts the scan. Any other value skips scanning and checks at once with
        // whatever devices the session already holds.
        if (action == 0) {
            startDeviceScan();
        }
        else {
            checkDevicesFound();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The shared view model is reset each time the screen resumes, before any reload.
        viewModel.reset();

        // With an account selected, the list is refreshed directly. Otherwise accounts are fetched
        // first, and the refresh follows from handlePermissionResult or handleLocationResult.
        if (AppServices.getAppState().getSelectedAccount() != null) {
            AppServices.getSessionManager().refreshDeviceList(this);
        }
        else {
            requestLocationPermissionCheck();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Drops a pending timeout so the check does not run while paused.
        handler.removeCallbacks(timeoutTask);
    }

    private void requestLocationPermissionCheck()
    {
        AccountController controller = new AccountController();
        controller.fetchAccounts((invitations, showLoader, errorMessage) -> handlePermissionResult(invitations, showLoader, errorMessage));
    }

    private void requestLocationAccess()
    {
        AppServices.getAppState().fetchAccounts((invitations, errorMessage, accounts) -> handleLocationResult(invitations, errorMessage, accounts));
    }

    private void handlePermissionResult(boolean invitations, boolean showLoader, String errorMessage)
    {
        FragmentActivity activity = getActivity();
        // The fetch callback can arrive after the fragment is detached. Returning early skips
        // dialogs and refreshes when there is no activity.
        if (activity == null) {
            return;
        }

        // A true result refreshes the list if an account is now selected. If none is selected yet,
        // it runs a second fetch through the app state. A false result shows the error message.
        if (invitations) {
            if (AppServices.getAppState().getSelectedAccount() != null) {
                AppServices.getSessionManager().refreshDeviceList(this);
            }
            else {
                requestLocationAccess();
            }
        }
        else {
            DialogHelper.getInstance().showMessage(activity, errorMessage);
        }
    }

    private void handleLocationResult(boolean invitations, String errorMessage, List accounts)
    {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // After the second fetch, a true result refreshes the list whether or not an account is
        // selected.
        if (invitations) {
            AppServices.getSessionManager().refreshDeviceList(this);
        }
        else {
            DialogHelper.getInstance().showMessage(activity, errorMessage);
        }
    }

    private void finishSetup()
    {
        if (getActivity() != null) {
            activity.openPlaces();
            activity.finish();
        }
    }

    private void navigateToDeviceDiscovered()
    {
        pushFragment(new DiscoveredDevicesFragment(), "setup_device_discovered");
    }

    private void loadDeviceNames(Void empty)
    {
        // The scan's Void value carries no data; the names are read from the view model.
        deviceNames = viewModel.getSsidList();
    }

    private synchronized void checkDevicesFound()
    {
        // Removing the timeout first means a direct call from onPermissionResult also cancels the
        // queued one.
        handler.removeCallbacks(timeoutTask);

        List<Device2> deviceList = AppServices.getSessionManager().getNonGatewayDevices();
        // Acts only when the session's non-gateway list is non-null and empty. A null or non-empty
        // list leaves the screen as it is.
        if ((deviceList != null) && (deviceList.isEmpty())) {
            deviceNames = viewModel.getSsidList();

            // No scanned SSIDs leads to the activity's GPS check; one or more opens the
            // discovered-devices screen.
            if (deviceNames.isEmpty()) {
                activity.isGpsDisabled();
            }
            else {
                navigateToDeviceDiscovered();
            }
        }
    }

    private void startDeviceScan()
    {
        // The timeout is posted before the scan starts, so the check runs 5000 ms later even if
        // the observer has not yet fired.
        handler.postDelayed(timeoutTask, 5000L);
        viewModel.startScan(true).observe(this, empty -> loadDeviceNames(empty));
    }

}
