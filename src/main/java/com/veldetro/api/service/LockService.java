package com.veldetro.api.service;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Smart locks of an account and the encrypted messages relayed to them through a hub, at a chosen
 * API version.
 */
public interface LockService {
    @GET("api/{version}/Accounts/{accountId}/Locks")
    Call<ResponseBody> lookupLocks(@Path("version") String version, @Path("accountId") String accountId,
                                   @Query("type") String[] types);

    @POST("api/{version}/Accounts/{accountId}/Locks")
    Call<ResponseBody> addLock(@Path("version") String version, @Path("accountId") String accountId,
                               @Body RequestBody body);

    @PUT("api/{version}/Accounts/{accountId}/Locks/{deviceId}")
    Call<ResponseBody> updateLock(@Path("version") String version, @Path("accountId") String accountId,
                                  @Path("deviceId") String deviceId, @Body RequestBody body);

    @DELETE("api/{version}/Accounts/{accountId}/Locks/{lockId}")
    Call<ResponseBody> deleteLock(@Path("version") String version, @Path("accountId") String accountId,
                                  @Path("lockId") String lockId);

    @PUT("api/{version}/Accounts/{accountId}/Devices/{hubId}/Locks")
    Call<ResponseBody> pairLock(@Path("version") String version, @Path("accountId") String accountId,
                                @Path("hubId") String hubId, @Body RequestBody body);

    @POST("api/{version}/Accounts/{accountId}/Devices/{gatewayId}/LockState")
    Call<ResponseBody> setLockState(@Path("version") String version, @Path("accountId") String accountId,
                                    @Path("gatewayId") String gatewayId);

    @POST("api/{version}/Accounts/{accountId}/Devices/{gatewayId}/Messages")
    Call<ResponseBody> sendLockMessage(@Path("version") String version, @Path("accountId") String accountId,
                                       @Path("gatewayId") String gatewayId, @Body RequestBody body);

    @GET("api/{version}/Accounts/{accountId}/Devices/{hubId}/Messages/{commandId}")
    Call<ResponseBody> getLockMessages(@Path("version") String version, @Path("accountId") String accountId,
                                       @Path("hubId") String hubId, @Path("commandId") String commandId);
}
