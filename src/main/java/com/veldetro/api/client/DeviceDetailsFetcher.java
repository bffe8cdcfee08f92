/*
 * Asks the location service for the device list in the current environment and converts each entry
 * into a Device2 bound to the caller's security token. The result goes to
 * DeviceClient.DeviceDetailsCallback, and the token is stored on the ApiResponse on both the reply
 * and failure paths.
 */
package com.veldetro.api.client;

import com.veldetro.api.EnvironmentProvider;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.device.DeviceList;
import com.veldetro.api.network.NetworkResponse;
import com.veldetro.api2.ApiVersion;
import com.veldetro.myq.device.Device2;

/**
 * Fetches device details through the location service of {@link ApiServices}.
 */
public class DeviceDetailsFetcher {

    private final ApiServices client;

    public DeviceDetailsFetcher(ApiServices client) {
        this.client = client;
    }

    /**
     * Fetch device details and deliver them as {@link Device2} objects
     * through the {@link DeviceClient.DeviceDetailsCallback}.
     *
     * @param securityToken The user's security token; also passed to the location service request.
     * @param callback      The callback to receive the result.
     */
    public void getDeviceDetails(final String securityToken,
                                  final DeviceClient.DeviceDetailsCallback callback) {
        // Read on each call, so an environment change applies to the next request.
        ApiVersion environment = EnvironmentProvider.currentEnvironment();

        client.getLocationService().getDeviceDetailsList(environment, securityToken, new Callback<DeviceList>() {
            @Override
            public void onResponse(NetworkResponse<DeviceList> networkResponse) {
                ApiResponse apiResponse = new ApiResponse(networkResponse);
                // Set before the callback runs so receivers can read the token from the response.
                apiResponse.setSecurityToken(securityToken);

                Device2[] devices = null;
                // Devices stay null unless the reply succeeds with data; a successful empty list
                // yields a zero-length array instead. Three entries give an array of length three
                // in the same order.
                if (networkResponse.isSuccessful() && networkResponse.getData() != null) {
                    DeviceList deviceList = networkResponse.getData();
                    devices = new Device2[deviceList.devices.length];
                    for (int i = 0; i < devices.length; i++) {
                        devices[i] = Device2.create(deviceList.devices[i], securityToken);
                    }
                }

                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onGetDeviceDetailsListComplete(apiResponse, devices);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ApiResponse apiResponse = new ApiResponse(t);
                // The token is attached on failure too, paired with a null device array.
                apiResponse.setSecurityToken(securityToken);
                if (callback != null) {
                    callback.onGetDeviceDetailsListComplete(apiResponse, null);
                }
            }
        });
    }
}
