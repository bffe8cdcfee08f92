/*
 * Holds the state shared by the camera setup screens: serial number, SSID, chosen network and
 * Wi-Fi password. It also holds one-shot events for navigation, registration responses, setup
 * details, rename progress and the connection outcome. Registration requests go through the
 * session manager, and their callbacks feed the events returned to callers. Connection polling
 * adds a listener to the session's device list refresh and checks on each refresh whether the
 * camera's serial number has appeared. It reports true or false once and then stops polling.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.DeviceRegistry.DeviceListListener;
import com.veldetro.api.device.CameraRegistration;
import com.veldetro.wifi.model.NetworkBase;

public class SetupCameraInstructionsViewModel extends ViewModel {
    private final MutableLiveData<String> serialNumber = new MutableLiveData<>();
    private final MutableLiveData<String> ssid = new MutableLiveData<>();
    private final MutableLiveData<NetworkBase> setupStatus = new MutableLiveData<>();
    private final SingleLiveEvent<String> navigationTarget = new SingleLiveEvent<>();
    private final SingleLiveEvent<ApiResponse> deviceInfo = new SingleLiveEvent<>();
    private final SingleLiveEvent<CameraRegistration> provisionResult = new SingleLiveEvent<>();
    private final SingleLiveEvent<Integer> progressState = new SingleLiveEvent<>();

    private final SingleLiveEvent<Boolean> connectionResult = new SingleLiveEvent<>();
    private DeviceListListener connectionPoller;
    private int pollAttempts;
    private String wifiPassword;

    /**
     * A failed result sets progressState to 3, which the rename screen shows as a save failure.
     */
    private void onWifiSetupResult(boolean success) {
        if (success) {
            progressState.setValue(0);
        } else {
            progressState.setValue(3);
        }
    }

    private void stopPolling() {
        // Used only when polling ends with a result. onCleared, by contrast, leaves the refresh
        // loop running.
        AppServices.getSessionManager().cancelRefresh();
        AppServices.getSessionManager().removeListener(connectionPoller);
        connectionPoller = null;
        pollAttempts = 0;
    }

    /**
     * Only the listener is removed. The refresh loop is shared: when the activity finishes, the
     * screen below has already resumed and restarted it, so it must not be cancelled here.
     */
    @Override
    protected void onCleared() {
        if (connectionPoller != null) {
            AppServices.getSessionManager().removeListener(connectionPoller);
            connectionPoller = null;
        }
        super.onCleared();
    }

    // Called on each device list refresh; gives up after a few attempts without the device
    private void checkConnection() {
        // The serial number must be set before polling starts. Finding the device on any refresh
        // ends polling with true.
        if (AppServices.getSessionManager().getDeviceById(getSerialNumber().getValue()) != null) {
            stopPolling();
            connectionResult.setValue(true);
            return;
        }

        // Counting from startConnectionPolling, four misses raise the count to 4, so the fifth
        // refresh without the device reports false.
        if (pollAttempts >= 4) {
            stopPolling();
            connectionResult.setValue(false);
            return;
        }

        ++pollAttempts;
    }

    public String getWifiSsid() {
        // Call this only after a network has been chosen through setSetupStatus. With no value
        // set, it dereferences null.
        return setupStatus.getValue().getSsid();
    }

    public void setSetupStatus(NetworkBase setupStatus) {
        this.setupStatus.setValue(setupStatus);
    }

    public void navigateTo(String target) {
        navigationTarget.setValue(target);
    }

    /**
     * wifiSetupName must not be null. progressState becomes 2 when the device is unknown or the
     * name is empty, and 1 while the rename is sent. It becomes 0 after the rename succeeds and 3
     * when it fails.
     */
    public void startSetup(String serialId, String wifiSetupName) {
        DeviceAttributeClient client = new DeviceAttributeClient(true);

        // The rename uses the serial number and version from the session's device record, so the
        // camera must already be in the session's device list.
        Device2 deviceInfo = AppServices.getSessionManager().getDeviceById(serialId);
        if (deviceInfo == null || wifiSetupName.isEmpty()) {
            progressState.setValue(2);
        } else {
            progressState.setValue(1);
            client.setDeviceName(deviceInfo.getSerialNumber(), deviceInfo.getVersion(), wifiSetupName, this::onWifiSetupResult);
        }
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber.setValue(serialNumber);
    }

    public MutableLiveData<String> getSerialNumber() {
        return serialNumber;
    }

    public void setSsid(String wifiName) {
        this.ssid.setValue(wifiName);
    }

    public SingleLiveEvent<String> getNavigationTarget() {
        return navigationTarget;
    }

    public MutableLiveData<NetworkBase> getSetupStatus() {
        return setupStatus;
    }

    public String getSsid() {
        return ssid.getValue();
    }

    public SingleLiveEvent<Integer> getProgressState() {
        return progressState;
    }

    public CameraRegistration getProvisionResult() {
        return provisionResult.getValue();
    }

    public SingleLiveEvent<ApiResponse> observeDeviceInfo() {
        // Each call sends a new registration request with the current serial number and returns
        // the same event. The event receives the response through setValue, which LiveData
        // requires on the main thread.
        AppServices.getSessionManager().registerCameraWithResponse(serialNumber.getValue(), deviceInfo::setValue);
        return deviceInfo;
    }

    public SingleLiveEvent<CameraRegistration> requestSetupDetails() {
        // Works like observeDeviceInfo, but the response is kept as the setup details, which
        // getProvisionResult later reads without sending another request.
        AppServices.getSessionManager().registerCamera(serialNumber.getValue(), provisionResult::setValue);
        return provisionResult;
    }

    public SingleLiveEvent<Boolean> startConnectionPolling() {
        // The counter is reset before the listener is added, so each polling run gets its full
        // number of refreshes.
        pollAttempts = 0;
        connectionPoller = this::checkConnection;
        AppServices.getSessionManager().addListener(connectionPoller);
        AppServices.getSessionManager().scheduleRefresh();
        return connectionResult;
    }
}
