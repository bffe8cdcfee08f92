package com.veldetro.api.service;

import com.veldetro.api.device.action.Action;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Devices of an account: list, add, rename, remove, commands and cameras (v5).
 */
public interface DeviceService {
    @GET("api/v5/Accounts/{accountId}/Devices")
    Call<ResponseBody> getDevices(@Path("accountId") String accountId);

    @POST("api/v5/Accounts/{accountId}/Devices")
    Call<ResponseBody> addDevice(@Path("accountId") String accountId, @Body RequestBody body);

    @PATCH("api/v5/Accounts/{accountId}/Devices/{deviceId}")
    Call<ResponseBody> updateDevice(@Path("accountId") String accountId, @Path("deviceId") String deviceId,
                                    @Body RequestBody body);

    @DELETE("api/v5/Accounts/{accountId}/Devices/{deviceId}")
    Call<ResponseBody> deleteDevice(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    @PUT("api/v5/Accounts/{accountId}/Devices/{deviceId}/Actions")
    Call<ResponseBody> sendDeviceAction(@Path("accountId") String accountId, @Path("deviceId") String deviceId,
                                        @Body Action action);

    @GET("api/v5/Accounts/{accountId}/Devices/{deviceId}/Clips")
    Call<ResponseBody> getCameraEvents(@Path("accountId") String accountId, @Path("deviceId") String deviceId,
                                       @Query("limit") int limit, @Query("fromDate") int fromDate);

    @GET("api/v5/Accounts/{accountId}/Devices/{deviceId}/Stream")
    Call<ResponseBody> getCameraStream(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    @GET("api/v5/Accounts/{accountId}/Intellivision/{mac}")
    Call<ResponseBody> getIntellivisionDevice(@Path("accountId") String accountId, @Path("mac") String mac);

    @PUT("api/v5/Accounts/{accountId}/Intellivision")
    Call<ResponseBody> updateIntellivisionDevices(@Path("accountId") String accountId, @Body RequestBody body);
}
