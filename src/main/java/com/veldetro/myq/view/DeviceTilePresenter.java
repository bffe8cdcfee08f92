/*
 * Drives one device tile: bindDeviceView fills the tile's views from the device registry, and
 * onDeviceClicked screens a tap, then sends a command and watches for its outcome. The
 * commandPending flag is shared by both paths. While it is set, taps are ignored and binding keeps
 * the state code and timestamp captured when the command was sent, so the tile shows progress
 * instead of fresh state. A command goes through ActuatorPoller when the V5 preference is on,
 * otherwise through a DeviceAttributePoller that reports back to onPollResult. Each result path
 * calls cancelPendingCommand before it shows any alert. Error flags are tagged views, and
 * onErrorFlagClicked switches on those tags to pick the page or dialog to open.
 */
package com.veldetro.myq.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.veldetro.account.device.ActionResult;
import com.veldetro.account.device.DeviceAttributePoller;
import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.BluetoothDevice2;
import com.veldetro.myq.device.type.LockDevice;
import com.veldetro.myq.device.type.NestCamDevice;
import com.veldetro.myq.device.type.NestHomeAway;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.features.places.ActuatorPoller;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.network.MessageHelper;
import com.veldetro.myq.network.NetworkHelper;

import java.util.Locale;

/**
 * Presenter for device tiles in the ViewPager, handles the checking of the device,
 * sending commands, and displaying errors.
 */

public class DeviceTilePresenter implements DeviceAttributePoller.PollListener, HomeTabsActivity.LoginCallback {
    /**
     * Registry key for every lookup; it is fixed for the presenter's life, unlike device, which
     * bindDeviceView replaces.
     */
    public final String deviceSerial;
    public int deviceType;
    /**
     * Latest registry lookup of deviceSerial; it can be null when the registry has no entry, which
     * bindDeviceView and onDeviceClicked check before use.
     */
    private Device2 device;
    private final MessageHelper alerts;
    private boolean commandPending = false; //True when a command is waiting on a response
    /**
     * Created by each sendCommand and cleared by cancelPendingCommand, so non-null only while a
     * command is in flight.
     */
    private DeviceAttributePoller commandSender;
    private final Activity activity;
    final int deviceClass;
    private String gatewayId; //For displaying Gateway name
    private final ActuatorPoller placesHelper;
    /**
     * State code shown on the tile; it is frozen while a command is pending and set to 10 by
     * bindDeviceView when offline, and the login-door check and lock error flags read it.
     */
    private int stateCode;
    /**
     * Status time shown with the state; for an openable device with a command in flight it holds
     * the send time.
     */
    private long timestamp;

    /**
     * Type, class, time, state and gateway are copied from the passed device, while the device
     * field holds the registry entry for the same id, which may differ or be null.
     */
    public DeviceTilePresenter(Device2 device, Activity activity) {
        deviceSerial = device.getDeviceId();
        this.device = Device2.findDevice(deviceSerial);
        deviceType = device.getRank();
        deviceClass = device.getVersion();
        timestamp = device.getStatusTime();
        stateCode = device.getCurrentDoorState();
        gatewayId = device.getGatewayId();
        this.activity = activity;
        placesHelper = new ActuatorPoller(this.activity);
        alerts = new MessageHelper(activity);
    }

    private void sendCommand() {
        commandPending = true;

        if (device.isOpenable()) {
            //Track the time the command was sent
            timestamp = System.currentTimeMillis();
        }
        // Re-read just before polling so the poll and the command timing start from the state shown
        // when the tap happened.
        stateCode = device.getCurrentDoorState();

        // A new poller per command; any earlier one was already stopped by cancelPendingCommand in
        // sendCommandIfPermitted.
        commandSender = new DeviceAttributePoller(true,this.activity);

        // This is the number of seconds to poll the status for after the command is sent
        int timeout;

        // Poll window by device kind, where the first match wins: a garage door opener or sensor
        // gets 60 s, a virtual opener 90 s, a gate or commercial opener 120 s, and any other
        // device 30 s.
        if(device.isGarageDoorOpener() || device.isSensor()) {
            timeout = 60;
        } else if (device.isVirtualGarageDoorOpener()) {
            timeout = 90;
        } else if (device.isGate() || device.isCommercialDoorOpener()) {
            timeout = 120;
        } else {
            timeout = 30;
        }

        // Timing key is the open-state value for the state captured above, and it is set before
        // startTiming.
        AppServices.getApplication().activeTimingKey = device.getOpenStateValue(stateCode);
        AppServices.getApplication().startTiming("Devices", "CommandState");

        // Both paths report back to this presenter: V5 through handleCommandError, the other
        // through onPollResult.
        if(AppServices.getPreferences().isV5Enabled()) {
            placesHelper.start(deviceSerial, timeout, (success, message) -> DeviceTilePresenter.this.handleCommandError(success, message));
        } else {

            // Get values for the currently displayed device
            String clazzDesignator = deviceSerial;
            // Defaults target the tapped device itself; only the class 11 branch replaces them.
            int deviceTypeIndex = deviceType;
            String doorStateKey = device.getDoorStateKey();
            String state = device.getOpenStateValue(stateCode);
            String desiredDoorStateKey = device.getDesiredDoorStateKey();
            String endStateValue = device.getClosedStateValue(stateCode);

            // Class 11 devices are driven through the NestHomeAway device found by their gateway
            // id, so the poll watches that device's key and simple state instead.
            if (deviceClass == 11) {
                NestHomeAway nestDevice = (NestHomeAway) Device2.findDevice(device.getGatewayId());
                // Without its structure device there is nothing to toggle, as in
                // NestThermostat.attachCallback for an unknown state.
                if (nestDevice == null) {
                    // Clears commandPending and drops the poller built above, so the tile can be
                    // tapped again.
                    cancelPendingCommand();
                    return;
                }

                clazzDesignator = device.getGatewayId();
                deviceTypeIndex = nestDevice.getRank();
                doorStateKey = nestDevice.getDoorStateKey();

                // for NestHome/Away mode, we need to switch the values for the state,
                // so that the device polling routine will look for the correct state
                state = nestDevice.getSimpleState();
                desiredDoorStateKey = nestDevice.getDesiredDoorStateKey();
                endStateValue = nestDevice.getSimpleState();
            }
            // Passing this makes onPollResult the completion callback; timeout is in seconds.
            commandSender.setAndPoll(clazzDesignator, deviceTypeIndex, doorStateKey, state, desiredDoorStateKey, endStateValue, this, timeout);
        }
    }

    // Called once the control login prompt has been passed
    @Override
    public void onLoginSuccess() {
        // Resumes the tap held back by the login-door prompt in onDeviceClicked; commandPending
        // and the network are checked again there.
        sendCommandIfPermitted();
    }

    /**
     * Refreshes the tile from the current registry entry; the activity must be a HomeTabsActivity,
     * because it is cast for the status texts and the error flags.
     */
    public void bindDeviceView(ViewPagerDeviceView.DeviceViewHolder deviceViewHolder) {
        // Re-resolved on every bind; nothing below runs when the lookup returns null or finds a
        // gateway (isControllable is true only for GatewayDevice).
        device = Device2.findDevice(deviceSerial);
        if (device == null || device.isControllable()) {
            return;
        }

        // Type and gateway follow the registry, so the labels and the selection saved on flag taps
        // match the latest data.
        deviceType = device.getRank();
        gatewayId = device.getGatewayId();

        // Update the state text displayed at the bottom
        if (!commandPending) {
            // With no command in flight the tile shows the live state; while one is pending the
            // values captured in sendCommand stay, except that a light's timestamp keeps updating.
            stateCode = device.getCurrentDoorState();
            timestamp = device.getStatusTime();
        } else if(device.isLight()) {
            timestamp = device.getStatusTime();
        }
        // 10 marks an offline device
        stateCode = device.isOnline2() ? stateCode : 10;
        // The 10 is stored in stateCode, so updateErrorFlag and onDeviceClicked also see 10 until
        // the next online bind, unless the Bluetooth branch below restores it.
        String alternateStatusText = device.getAlternateStatusText(stateCode, timestamp, commandPending, (HomeTabsActivity) activity);
        String timeFormattedString = device.getTimedStatus(stateCode, timestamp, commandPending, (HomeTabsActivity) activity);
        deviceViewHolder.stateInfo.setText(timeFormattedString);

        String devName = getDeviceName();
        String typeLabel = getGatewayName();
        deviceViewHolder.deviceLabel.setText(devName);
        // Hidden first, so a reused holder shows the icon only when this device qualifies.
        deviceViewHolder.strongholdIcon.setVisibility(View.GONE);
        if((AppConfig.BuildFlags.isStrongholdBuild() || AppConfig.BuildFlags.isStrongholdTestBuild()) && device.isGdoLockConnected()) {
            deviceViewHolder.strongholdIcon.setVisibility(View.VISIBLE);
        }

        // Shown again before the check: a rebound holder may keep a lock's hidden label.
        deviceViewHolder.placeLabel.setVisibility(View.VISIBLE);
        if (device.isAuxiliaryType()) {
            // Auxiliary devices show the structure name, bridges a fixed upper-cased label, locks
            // no label, and all others the hub name; typeLabel is the loading text until a gateway
            // id is known.
            deviceViewHolder.placeLabel.setText(activity.getString(R.string.Nest_Strurcture, typeLabel));
        } else if(device.isBridge()){
            deviceViewHolder.placeLabel.setText(activity.getString(R.string.tend).toUpperCase(Locale.getDefault()));
        } else if (device.isLock()) {
            deviceViewHolder.placeLabel.setVisibility(View.INVISIBLE);
        } else {
            deviceViewHolder.placeLabel.setText(activity.getString(AppUtils.remapHubStringId(R.string.Hub_Name), typeLabel));
        }

        // In gallery view only locks get a settings icon; the null check covers layouts whose
        // holder has no such icon.
        if (AppServices.getPreferences().isGalleryView() && (deviceViewHolder.settingsIcon != null)) {
            deviceViewHolder.settingsIcon.setVisibility(device.isLock() ? View.VISIBLE : View.GONE);
        }

        if(device.isBluetooth()) {
            BluetoothDevice2 bluetoothDevice = (BluetoothDevice2) device;

            // Bluetooth devices drop the offline code, and the real state decides whether the scan
            // spinner replaces the icon.
            if(stateCode == 10) {
                stateCode = device.getCurrentDoorState();
            }
            if (bluetoothDevice.isActiveState(stateCode)) {
                deviceViewHolder.scanProgressIndicator.setVisibility(View.VISIBLE);
                deviceViewHolder.deviceIcon.setVisibility(View.INVISIBLE);
            } else {
                deviceViewHolder.scanProgressIndicator.setVisibility(View.GONE);
                deviceViewHolder.deviceIcon.setVisibility(View.VISIBLE);
            }

        }

        // A virtual opener whose current state is -1 or 0 keeps the text and icon already on the
        // holder; every other device updates them here.
        if (!device.isVirtualGarageDoorOpener() || !(device.getCurrentDoorState() == -1 || device.getCurrentDoorState() == 0)) {
            deviceViewHolder.deviceState.setText(alternateStatusText);
            deviceViewHolder.deviceIcon.setImageResource(device.getIconResource(commandPending));
        }

        // Only non-openable devices (e.g. lights) show the progress indicator
        if (!device.isOpenable()) {
            updateProgress(deviceViewHolder);
        } else {
            deviceViewHolder.progressIndicator.setVisibility(View.GONE);
        }

        // Runs last, once stateCode is final for this bind, because the lock checks read it.
        updateErrorFlag(deviceViewHolder);
    }

    /**
     * Rebuilds the single error flag and the exclamation icon. Checks run in priority order
     * (offline, then for openable devices: work light, not visible, low battery, monitor only,
     * unattended lockout), so only the first match is shown. The tags set here are the keys that
     * onErrorFlagClicked switches on.
     */
    private void updateErrorFlag(final ViewPagerDeviceView.DeviceViewHolder deviceViewHolder) {
        final HomeTabsActivity activity = (HomeTabsActivity) this.activity;

        View.OnClickListener summaryTappedListener = v -> onErrorFlagClicked(activity, v);

        //Erase previous content
        if (deviceViewHolder.errorLayout.getChildCount() > 0) {
            deviceViewHolder.errorLayout.removeAllViews();
        }

        // Starts true, so any case that doesn't clear it shows the icon, including an offline
        // auxiliary device that gets no flag.
        boolean showExclamationIcon = true;
        ErrorFlagView errorFlag = null;

        if (!device.isOnline2()) {
            if(!device.isAuxiliaryType()) {
                errorFlag = new ErrorFlagView(this.activity, this.activity.getString(R.string.Offline));
                errorFlag.setTag("offline_view_tag");
            }
        } else if (device.isOpenable()) {
            // Only show the summary box on openable devices, i.e. GDO or sensors
            if(device.hasWorkLightError()) {
                errorFlag = new ErrorFlagView(this.activity, this.activity.getString(R.string.DeviceErrorWorkLightNotPaired));
                errorFlag.setTag("work_light_error_tag");
            } else if (!device.isVisible()) {
                errorFlag = new ErrorFlagView(this.activity, this.activity.getString(R.string.DeviceErrorMessageSensorNotPaired));
                errorFlag.setTag("sensor_view_tag");
            } else if (device.hasLowBattery()) {
                errorFlag = new ErrorFlagView(this.activity, this.activity.getString(R.string.DeviceErrorMessageSensorLowBattery), R.drawable.device_error_battery);
                errorFlag.setTag("battery_view_tag");
            } else if (device.isMonitorOnlyMode()) {
                errorFlag = new ErrorFlagView(this.activity, this.activity.getString(R.string.DeviceErrorMessageMonitorOnly), R.drawable.device_error_monitor_only);
                errorFlag.setTag("monitor_view_tag");
                showExclamationIcon = false;
            } else if (!isUnattendedCloseAllowed()) {
                errorFlag = new ErrorFlagView(this.activity, this.activity.getString(R.string.DeviceErrorMessageUnattendedCloseLockout));
                errorFlag.setTag("unattended_view_tag");
            } else {
                showExclamationIcon = false;
            }

        } else if(device.isLock()) {
            LockDevice lockDevice = (LockDevice) device;

            // Reads stateCode, so after an offline bind this sees 10; an active state clears the
            // icon, and a recoverable error takes its message and tag from the lock.
            if (lockDevice.isActiveState(stateCode)) {
                showExclamationIcon = false;
            } else if (lockDevice.isRecoverableError(stateCode)) {
                String message = lockDevice.getBluetoothErrorMessage(this.activity, stateCode);
                String tag = lockDevice.getBluetoothErrorTag(stateCode);
                errorFlag = new ErrorFlagView(this.activity, message, R.drawable.bluetooth_icon);
                // Only the bluetooth_off, bluetooth_out_of_range and location_off tags get an
                // action on tap; any other tag reaches the logged default.
                errorFlag.setTag(tag);
            } else if(lockDevice.hasLowBattery()){
                errorFlag = new ErrorFlagView(this.activity, this.activity.getString(R.string.DeviceErrorMessageSensorLowBattery), R.drawable.device_error_battery);
                errorFlag.setTag("lock_low_battery_error_tag");
            } else {
                showExclamationIcon = false;
            }
        } else {
            showExclamationIcon = false;
        }

        // With no flag the layout is hidden; the exclamation icon is decided separately below.
        if (errorFlag != null) {
            deviceViewHolder.errorLayout.setVisibility(View.VISIBLE);
            errorFlag.setOnClickListener(summaryTappedListener);
            deviceViewHolder.errorLayout.addView(errorFlag);
        } else {
            deviceViewHolder.errorLayout.setVisibility(View.GONE);
        }

        if(showExclamationIcon) {
            deviceViewHolder.exclamationIcon.setVisibility(View.VISIBLE);
        } else {
            deviceViewHolder.exclamationIcon.setVisibility(View.GONE);
        }
    }

    // Take the appropriate action depending on which error or status was tapped
    private void onErrorFlagClicked(HomeTabsActivity activity, View v) {

        // Stored for every tag, including the ones that end up opening nothing.
        AppServices.getConfig().setSelectedDeviceSerial(deviceSerial);
        AppServices.getConfig().setSelectedDeviceType(deviceType);

        // Open the corresponding page or perform some action for tapped error flag
        switch ((String) v.getTag()) {
            case "sensor_view_tag":
                if(AppServices.getAppState().canManageDevices()) {
                    activity.openAddDeviceExplanationOnly();
                }
                break;
            case "offline_view_tag":
                if (device != null && AppServices.getAppState().canManageDevices()) {
                    Intent intent = new Intent(activity, GatewayActivity.class);
                    intent.putExtra("requested_fragment", "device_offline");
                    intent.putExtra("gateway_id", device.getGatewayId());
                    activity.startActivity(intent);
                }
                break;
            case "unattended_view_tag":
                showUnattendedLockoutError();
                break;
            case "battery_view_tag":
                // A bridge's battery flag opens a camera alert instead of the battery help page.
                if (device != null && device.isBridge()) {
                    alerts.showAlert(R.string.Blank, R.string.UnableToLaunchCamera, R.string.Close, (dialog, which) -> DeviceTilePresenter.dismissBatteryAlert(dialog, which));
                } else {
                    HelpNavigator.openSensorLowBatteryInfo((HomeTabsActivity) this.activity);
                }
                break;
            case "monitor_view_tag":
                // Open device settings for this device
                if(AppServices.getAppState().canManageDevices()) {
                    activity.openDeviceSettings(deviceSerial);
                }
                break;
            case "work_light_error_tag":
                showWorkLightNotPairedError();
                break;
            case "lock_low_battery_error_tag":
                activity.showLockLowBattery(deviceSerial);
                break;
            case "bluetooth_off_error_tag":
                activity.requestBluetoothEnable();
                break;
            case "bluetooth_out_of_range_error_tag":
                activity.showBluetoothOutOfRange(device);
                break;
            case "location_off_error_tag":
                activity.requestLocationEnable();
                break;
            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected tag");
        }
    }

    /**
     * Shows an alert for the first blocking condition and returns true: offline (unless auxiliary
     * or bridge), not visible, monitor only, work light error, or unattended close lockout; false
     * lets the tap proceed.
     */
    private boolean handleUnavailableState() {
        if (!device.isOnline2() && !device.isAuxiliaryType() && !device.isBridge()) {
            showDeviceOfflineError();
            return true;
        }
        if (!device.isVisible()) {
            showSensorNotPairedError();
            return true;
        }
        if (device.isMonitorOnlyMode()) {
            showMonitorOnlyError();
            return true;
        }
        if (device.hasWorkLightError()) {
            showWorkLightNotPairedError();
            return true;
        }
        if (!isUnattendedCloseAllowed()) {
            showUnattendedLockoutError();
            return true;
        }
        return false;
    }

    /**
     * V5 completion callback: it clears the pending command first so the tile is usable whatever
     * the outcome, shows nothing on success, and falls back to the generic no-response alert when
     * the message is null or empty.
     */
    private void handleCommandError(boolean success, String errorMessage) {
        cancelPendingCommand();

        if(!success) {
            if(TextUtils.isEmpty(errorMessage)) {
                showNoResponseAlert();
            } else {
                alerts.showMessage(errorMessage);
            }
        }
    }

    //  Callback for the poll result, displays error messages
    @Override
    public void onPollResult(boolean success, boolean timedOut, Device2 polledDevice,
                             ActionResult result) {
        // The pending command is cleared first; result is read only when the poll did not time
        // out, and it must then be non-null.
        cancelPendingCommand();
        if(timedOut) {
            showNoResponseWarning();
        } else if (!result.isSuccess()) {
            if(result.shouldShowErrors()) {
                // Clears earlier messages so that only this result's message remains.
                alerts.dismissAll();
                alerts.showMessage(result.getMessage());
            } else {
                showNoResponseAlert();
            }

        }
    }

    private void showNoResponseAlert() {
        alerts.showMessage(activity.getString(R.string.NoDeviceResponseMessage, getDeviceName()),
                activity.getString(R.string.NoResponseTitle));
    }

    private void showDeviceOfflineError() {
        alerts.showAlert(R.string.Blank, R.string.device_offline_message, R.string.OK, (dialog, which) -> DeviceTilePresenter.dismissOfflineAlert(dialog, which));
    }

    private void showSensorNotPairedError() {
        alerts.showMessage(activity.getString(R.string.CannotControlVgdoWithoutSensor), activity.getString(R.string.DeviceErrorMessageSensorNotPaired));
    }

    private void showMonitorOnlyError() {
        alerts.showAlert(R.string.Blank, R.string.MonitorOnlyError, R.string.OK, (dialog, which) -> DeviceTilePresenter.dismissMonitorAlert(dialog, which));
    }

    private void showUnattendedLockoutError() {
        alerts.showAlert(R.string.Blank, R.string.UnattendedCloseLockoutAlertMessage, R.string.OK, (dialog, which) -> DeviceTilePresenter.dismissUnattendedAlert(dialog, which));
    }

    private void showNoResponseWarning() {
        alerts.showMessage(activity.getString(R.string.NoDeviceResponseMessage, getDeviceName()),
                activity.getString(R.string.NoResponseTitle));
    }

    private void showWorkLightNotPairedError() {
        // The listener opens the work light purchase help and then dismisses the dialog.
        alerts.showConfirmDialog(R.string.GenericErrorTitle, R.string.ErrorWorkLightNotPairedMessage, R.string.dismiss, R.string.purchase_work_light_button, null, (dialog, which) -> openHelpFromDialog(dialog, which), new Object[]{null});
    }

    private void updateProgress(ViewPagerDeviceView.DeviceViewHolder deviceViewHolder) {
        //Show the progress indicator if a command was sent
        deviceViewHolder.progressIndicator.setVisibility(commandPending ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignores taps while a command is pending or the device is gone; otherwise it checks, in
     * order, blocking states, an unlocked lock, cameras, bridges and the login-door prompt before
     * sending.
     */
    public void onDeviceClicked() {
        if (!commandPending && (Device2.findDevice(deviceSerial) != null)) {

            boolean invalidClick = handleUnavailableState();

            if (invalidClick) return;

            // A tap on an unlocked lock does nothing.
            if (device.isLockUnlocked()) return;

            if(device.isCamera()) {
                // If this is a Nest Camera, display the warning message before openning the browser
                final NestCamDevice nestCamDevice = (NestCamDevice) Device2.findDevice(device.getDeviceId());

                // Show warning about leaving the app if it hasn't been shown already
                final AppPreferences pref = AppServices.getPreferences();

                // The leave-app confirmation keeps appearing until confirmLeaveAccount clears the
                // first-tap flag.
                if(pref.isFirstCameraTap()) {
                    alerts.showConfirmDialog(R.string.Leaving_MyQ, R.string.Leaving_MyQ_Message, R.string.Cancel, R.string.Continue, null, (dialog, which) -> confirmLeaveAccount(nestCamDevice, pref, dialog, which), new Object[]{null});
                } else {
                    // Otherwise, just open the URL
                    ((HomeTabsActivity) activity).openUrl(nestCamDevice.getAppUrl());
                }

                return;
            } else if(device.isBridge()) {
                AppServices.getApplication().openTendCamera();
                return;
            } else if (AppServices.getPreferences().isLoginDoor() && device.isOpenable() && stateCode == 2) {
                ((HomeTabsActivity) activity).showLoginPrompt(true, this, activity.getString(R.string.ControlLogin, getDeviceName()), 3);
                return;
            }
            sendCommandIfPermitted();
        }
    }

    private void sendCommandIfPermitted() {
        // Re-checks commandPending because onLoginSuccess can arrive later; if the network check
        // fails, nothing is sent.
        if (!commandPending && NetworkHelper.getInstance().ensureNetworkConnected(activity, true)) {
            cancelPendingCommand();
            sendCommand();
        }

    }

    /**
     * Stops any poller and resets the flag; a repeat call finds commandSender null and only resets
     * the flag.
     */
    public void cancelPendingCommand() {
        commandPending = false;
        if (commandSender != null) {
            commandSender.stopPolling();
            commandSender = null;
        }
    }

    private void openHelpFromDialog(DialogInterface dialog, int which) {
        HelpNavigator.openPurchaseWorkLight((HomeTabsActivity) activity);
        dialog.dismiss();
    }

    private boolean isInTransitState() {

        // Reads the live door state from the device field, not the frozen stateCode.
        int curState = device.getCurrentDoorState();

        // states 1, 3 and 9 are transit states
        return device.isOpenable() && (curState == 1 || curState == 3 || curState == 9);

    }

    /**
     * False only when the device exists, is openable in a transit state and disallows unattended
     * close; for example, state 1 with unattended close disallowed gives false, while state 2
     * gives true.
     */
    private boolean isUnattendedCloseAllowed() {

        Device2 device2 = Device2.findDevice(deviceSerial);

        return device2 == null || !isInTransitState() || device2.isUnattendedCloseAllowed();

    }

    /**
     * Opens the camera app URL and saves the cleared flag, so later taps skip the dialog.
     */
    private void confirmLeaveAccount(NestCamDevice nestCamDevice, AppPreferences pref, DialogInterface dialog, int which) {
        ((HomeTabsActivity) activity).openUrl(nestCamDevice.getAppUrl());
        pref.setFirstCameraTap(false);
        pref.save();
    }

    private static void dismissOfflineAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissBatteryAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissMonitorAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissUnattendedAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private String getDeviceName() {
        return AppServices.getSessionManager().getDeviceName(deviceSerial, activity);
    }

    private String getGatewayName() {
        // Until a gateway id is known, the label shows the loading text.
        if(gatewayId == null) return alerts.getString(R.string.loading);
        return AppServices.getSessionManager().getDeviceName(gatewayId, activity);
    }
}
