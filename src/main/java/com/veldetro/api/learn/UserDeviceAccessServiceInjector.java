/*
 * Static setter that replaces the access-type API on a UserDeviceAccessService, overriding what
 * its constructor injected.
 */
package com.veldetro.api.learn;

import com.veldetro.api.service.AccessTypeService;

public final class UserDeviceAccessServiceInjector {
    public static void setUserDeviceAccessApi(UserDeviceAccessService instance,
                                              AccessTypeService userDeviceAccessApi) {
        instance.userDeviceAccessApi = userDeviceAccessApi;
    }
}
