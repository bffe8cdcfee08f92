/*
 * Static setter that replaces the versioned device API on a DeviceDetailsService, overriding the
 * constructor's injection.
 */
package com.veldetro.api.learn;

import com.veldetro.api.service.VersionedDeviceService;

public final class DeviceDetailsServiceInjector {
    public static void setDeviceDetailsApi(DeviceDetailsService instance,
                                           VersionedDeviceService deviceDetailsApi) {
        instance.deviceDetailsApi = deviceDetailsApi;
    }
}
