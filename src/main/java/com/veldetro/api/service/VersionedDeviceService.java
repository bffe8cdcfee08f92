package com.veldetro.api.service;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Device list at a chosen API version (version is an ApiVersion value such as "v5.1").
 */
public interface VersionedDeviceService {
    @GET("api/{version}/Accounts/{accountId}/Devices")
    Call<ResponseBody> listDevices(@Path("version") String version, @Path("accountId") String accountId);
}
