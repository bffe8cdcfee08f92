/*
 * Creates SetupLockProvisionViewModel instances carrying four setup strings fixed at construction.
 * SetupLockProvisionFragment builds one inside its lazy view-model delegate and hands it to
 * ViewModelProviders.
 */
package com.veldetro.myq.features.setup.lock;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

public final class SetupLockProvisionViewModelFactory extends ViewModelProvider.NewInstanceFactory
{
    private final String serialNumber;
    private final String deviceId;
    private final String deviceAddress;
    private final String deviceName;

    @Override
    public ViewModel create(Class modelClass) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(modelClass, "modelClass");
        return (ViewModel)(new SetupLockProvisionViewModel(serialNumber, deviceId, deviceAddress, deviceName));
    }

    public SetupLockProvisionViewModelFactory(String serialNumber, String deviceId, String deviceAddress, String deviceName) {
        super();
        // All four strings must be non-null; the Kotlin check throws before any field is set.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serialNumber, "serialNumber");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(deviceId, "deviceId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(deviceAddress, "deviceAddress");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(deviceName, "deviceName");
        this.serialNumber = serialNumber;
        this.deviceId = deviceId;
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
    }
}
