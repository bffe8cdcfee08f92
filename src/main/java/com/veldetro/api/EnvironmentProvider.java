package com.veldetro.api;

import com.veldetro.api2.ApiVersion;

/**
 * The API version at which the current environment serves the device list.
 */
public final class EnvironmentProvider {
    public static ApiVersion currentEnvironment() {
        return ApiVersion.v5_1;
    }
}
