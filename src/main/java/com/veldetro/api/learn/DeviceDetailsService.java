/*
 * Fetches the device list for an account through the versioned device API, passing the caller's
 * ApiVersion value into the request.
 */
package com.veldetro.api.learn;

import com.veldetro.api2.ApiVersion;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.api.device.DeviceList;
import com.veldetro.api.service.VersionedDeviceService;
import javax.inject.Inject;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class DeviceDetailsService extends BaseApiService {
    @Inject
    VersionedDeviceService deviceDetailsApi;

    public DeviceDetailsService() {
        NetworkComponentHolder.getInstance().inject(this);
    }

    public void getDeviceDetailsList(ApiVersion version, String accountId,
                                     Callback<DeviceList> callback) {
        Call<ResponseBody> call = deviceDetailsApi.listDevices(version.value, accountId);
        // The version value is appended to the label with no separator, so each version logs under
        // its own label.
        executeCall(call, callback, DeviceList.class, "getDeviceDetailsList" + version.value);
    }
}
