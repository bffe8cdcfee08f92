package com.veldetro.api.service;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The signed-in user's registered devices (user device access) at a chosen API version.
 */
public interface AccessTypeService {
    @GET("api/{version}/My/DeviceAccess")
    Call<ResponseBody> getAccessTypes(@Path("version") String version);

    @DELETE("api/{version}/My/DeviceAccess/{linkId}")
    Call<ResponseBody> deleteAccessType(@Path("version") String version, @Path("linkId") String linkId);
}
