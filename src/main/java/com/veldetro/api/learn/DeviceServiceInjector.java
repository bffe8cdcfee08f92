/*
 * Static setter that swaps in the device API used by a DeviceService instance.
 */
package com.veldetro.api.learn;

public final class DeviceServiceInjector {
    public static void setDeviceApi(DeviceService instance,
                                    com.veldetro.api.service.DeviceService deviceApi) {
        instance.deviceApi = deviceApi;
    }
}
