package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.m;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.api.ApiResponse;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.DeviceRegistry.DeviceListListener;
import com.veldetro.sdk.api.model.device.DeviceProvisioning;
import com.veldetro.wifi.model.NetworkBase;

/**
 * This holds the state of the camera setup flow. The setup activity and its fragments obtain it
 * through ViewModelProviders.
 */
public class SetupCameraInstructionsViewModel extends ViewModel {
    private final m<String> serialNumber = new m<>();
    private final m<String> ssid = new m<>();
    private final m<NetworkBase> setupStatus = new m<>();
    private final SingleLiveEvent<String> navigationTarget = new SingleLiveEvent<>();
    private final SingleLiveEvent<ApiResponse> deviceInfo = new SingleLiveEvent<>();
    private final SingleLiveEvent<DeviceProvisioning> provisionResult = new SingleLiveEvent<>();
    private final SingleLiveEvent<Integer> progressState = new SingleLiveEvent<>();

    private final SingleLiveEvent<Boolean> connectionResult = new SingleLiveEvent<>();
    private DeviceListListener connectionPoller;
    /**
     * This counts device list refreshes that did not contain the device.
     */
    private int pollAttempts;

    /**
     * A failed result leaves progressState unchanged.
     */
    private void onWifiSetupResult(boolean success) {
        if (success) {
            progressState.a(0);
        }
    }

    /**
     * The refresh is stopped and the listener removed before a result is reported, so
     * checkConnection does not run again. The counter is reset for the next run.
     */
    private void stopPolling() {
        AppServices.getSessionManager().stopDeviceListRefresh();
        AppServices.getSessionManager().removeDeviceListListener(connectionPoller);
        pollAttempts = 0;
    }

    // Called on each device list refresh; gives up after a few attempts without the device
    private void checkConnection() {
        if (AppServices.getSessionManager().getDevice(getSerialNumber().a()) != null) {
            stopPolling();
            connectionResult.a(true);
            return;
        }

        // The count reaches 4 after four misses, so the fifth refresh without the device reports
        // failure.
        if (pollAttempts >= 4) {
            stopPolling();
            connectionResult.a(false);
            return;
        }

        ++pollAttempts;
    }

    public String getSetupSsid() {
        return setupStatus.a().getSsid();
    }

    public void setSetupStatus(NetworkBase setupStatus) {
        this.setupStatus.a(setupStatus);
    }

    public void navigateTo(String target) {
        navigationTarget.a(target);
    }

    /**
     * wifiSetupName must not be null. progressState becomes 2 when the device is unknown or the
     * name is empty, and 1 while the rename is sent. It becomes 0 only after the rename succeeds.
     */
    public void startSetup(String serialId, String wifiSetupName) {
        DeviceAttributeClient client = new DeviceAttributeClient(true);

        Device2 deviceInfo = AppServices.getSessionManager().getDevice(serialId);
        if (deviceInfo == null || wifiSetupName.isEmpty()) {
            progressState.a(2);
        } else {
            progressState.a(1);
            client.setDeviceName(deviceInfo.getSerialNumber(), deviceInfo.getDeviceTypeId(), wifiSetupName, this::onWifiSetupResult);
        }
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber.a(serialNumber);
    }

    public m<String> getSerialNumber() {
        return serialNumber;
    }

    public void setSsid(String wifiName) {
        this.ssid.a(wifiName);
    }

    public SingleLiveEvent<String> getNavigationTarget() {
        return navigationTarget;
    }

    public m<NetworkBase> getSetupStatus() {
        return setupStatus;
    }

    public String getSsid() {
        return ssid.a();
    }

    public SingleLiveEvent<Integer> getProgressState() {
        return progressState;
    }

    public DeviceProvisioning getProvisionResult() {
        return provisionResult.a();
    }

    public SingleLiveEvent<ApiResponse> observeDeviceInfo() {
        // Each call starts a new status fetch for the current serial number and returns the same
        // event object.
        AppServices.getSessionManager().fetchDeviceStatus(serialNumber.a(), deviceInfo::a);
        return deviceInfo;
    }

    public SingleLiveEvent<DeviceProvisioning> observeProvisionResult() {
        // Each call starts a new provisioning fetch for the current serial number.
        AppServices.getSessionManager().fetchProvisioningInfo(serialNumber.a(), provisionResult::a);
        return provisionResult;
    }

    public SingleLiveEvent<Boolean> startConnectionPolling() {
        // The counter is reset so every polling run gets the full number of attempts. The listener
        // is added before the refresh starts, so the first refresh is not missed.
        pollAttempts = 0;
        connectionPoller = this::checkConnection;
        AppServices.getSessionManager().addDeviceListListener(connectionPoller);
        AppServices.getSessionManager().startDeviceListRefresh();
        return connectionResult;
    }
}
