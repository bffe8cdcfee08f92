/*
 * Runs the naming step of device setup and then the connection check, reporting each outcome to
 * the UI through one-shot SingleLiveEvents that the view observes. saveDeviceName validates the
 * name and saves it through DeviceAttributeClient. It calls connectIfFeatureEnabled after a
 * successful save, or straight away if the name is unchanged. connectIfFeatureEnabled either asks
 * the server for available devices or, with the feature flag off, just signals that the name is
 * available. setDeviceName is a separate path that looks up the device from the configured label
 * and reports saved or failed. When the device lookup returns null, neither method sends any
 * event.
 */
package com.veldetro.myq.features.setup;

import android.arch.lifecycle.ViewModel;

import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.SettingEntry;
import com.veldetro.api.ApiClientManager;
import com.veldetro.api.client.QuestionRequester;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.device.Device2;

import kotlin.jvm.internal.Intrinsics;

public final class SetupRegisterDeviceNameViewModel extends ViewModel {
    /**
     * Sent when the server reports a device during the connection check.
     */
    private final SingleLiveEvent<Void> deviceAddedEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> connectionFailedEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> nameUpdateFailedEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> emptyNameEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> invalidNameEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> nameAvailableEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> nameSavedEvent = new SingleLiveEvent<>();

    /**
     * The three listener callbacks map onto two events: onNoDevices and onError both send
     * connectionFailedEvent. The id and serial number passed to onDeviceFound are not used.
     */
    private final void checkDeviceConnection() {
        SettingEntry state = AppServices.getConfig();
        // May be null if no device matches the label; it is passed to requestAvailableVgdos unchecked.
        final Device2 device = Device2.findDevice(state.getLabel());
        ApiClientManager client = AppServices.getServerConfig();
        client.getQuestionRequester().requestAvailableVgdos(device, new QuestionRequester.DeviceListListener() {
            @Override
            public void onNoDevices() {
                // Qualified this is needed to reach the outer ViewModel from inside the anonymous
                // listener.
                SetupRegisterDeviceNameViewModel.this.getConnectionFailedEvent().sendEvent();
            }

            @Override
            public void onDeviceFound(String vgdoDeviceId, int serialNumber) {
                SetupRegisterDeviceNameViewModel.this.getDeviceAddedEvent().sendEvent();
            }

            @Override
            public void onError() {
                SetupRegisterDeviceNameViewModel.this.getConnectionFailedEvent().sendEvent();
            }
        });
    }

    /**
     * The P30x phase-1 flag decides whether naming is followed by a server connection check or
     * ends with nameAvailableEvent.
     */
    private final void connectIfFeatureEnabled() {
        FeatureFlags featureFlags = FeatureFlags.getInstance();
        if (featureFlags.isP30xPhase1Enabled()) {
            this.checkDeviceConnection();
        } else {
            this.nameAvailableEvent.sendEvent();
        }
    }

    public final SingleLiveEvent<Void> getDeviceAddedEvent() {
        return this.deviceAddedEvent;
    }

    /**
     * The config label serves both for the device lookup and as the device id passed to
     * DeviceAttributeClient. Unlike saveDeviceName, this method has no empty-name or
     * unchanged-name check.
     */
    public final void setDeviceName(final String name) {
        SettingEntry state = AppServices.getConfig();
        String uique = state.getLabel();
        final Device2 thisDevice = Device2.findDevice(uique);
        if (thisDevice != null) {
            // A name that is not unique among non-gateway devices sends invalidNameEvent, and
            // nothing is saved.
            if (!AppServices.getSessionManager().isNonGatewayNameUnique(name)) {
                this.invalidNameEvent.sendEvent();
            } else {
                (new DeviceAttributeClient(true)).setDeviceName(uique, thisDevice.getRank(), name, new DeviceAttributeClient.NameUpdateListener() {
                    @Override
                    public final void onUpdateNameComplete(boolean success) {
                        // A successful update sends nameSavedEvent; a failure sends
                        // nameUpdateFailedEvent.
                        SingleLiveEvent<Void> event = success ? SetupRegisterDeviceNameViewModel.this.getNameSavedEvent() : SetupRegisterDeviceNameViewModel.this.getNameUpdateFailedEvent();
                        event.sendEvent();
                    }
                });
            }
        }
    }

    /**
     * Checks run in this order: unchanged name, then empty, then uniqueness, then save. For
     * example, with a stored name "Garage", passing "Garage" skips the save and goes straight to
     * connectIfFeatureEnabled. Passing "" sends emptyNameEvent, and passing a name that is already
     * taken sends invalidNameEvent.
     */
    public final void saveDeviceName(String deviceId, String deviceName) {
        final Device2 thisDevice = Device2.findDevice(deviceId);
        if (thisDevice != null) {
            // Intrinsics.areEqual is a null-tolerant equals, so a device without a stored name
            // still compares without throwing.
            if (!Intrinsics.areEqual(thisDevice.getName(), deviceName)) {
                if (deviceName.length() == 0) {
                    this.emptyNameEvent.sendEvent();
                } else if (AppServices.getSessionManager().isNonGatewayNameUnique(deviceName)) {
                    (new DeviceAttributeClient(true)).setDeviceName(deviceId, thisDevice.getRank(), deviceName, new DeviceAttributeClient.NameUpdateListener() {
                        @Override
                        public final void onUpdateNameComplete(boolean success) {
                            // The connection check runs only after the server confirms the rename,
                            // so a failed save never reaches it.
                            if (success) {
                                SetupRegisterDeviceNameViewModel.this.connectIfFeatureEnabled();
                            } else {
                                SetupRegisterDeviceNameViewModel.this.getNameUpdateFailedEvent().sendEvent();
                            }

                        }
                    });
                } else {
                    this.invalidNameEvent.sendEvent();
                }
            } else {
                this.connectIfFeatureEnabled();
            }
        }
    }

    public final SingleLiveEvent<Void> getConnectionFailedEvent() {
        return this.connectionFailedEvent;
    }

    public final SingleLiveEvent<Void> getNameUpdateFailedEvent() {
        return this.nameUpdateFailedEvent;
    }

    public final SingleLiveEvent<Void> getEmptyNameEvent() {
        return this.emptyNameEvent;
    }

    public final SingleLiveEvent<Void> getInvalidNameEvent() {
        return this.invalidNameEvent;
    }

    public final SingleLiveEvent<Void> getNameAvailableEvent() {
        return this.nameAvailableEvent;
    }

    public final SingleLiveEvent<Void> getNameSavedEvent() {
        return this.nameSavedEvent;
    }
}
