package com.veldetro.api.service;

import com.veldetro.api.response.request.ResponseIdsRequest;
import java.util.Map;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Learning a door opener or sensor on a hub: brand questions, programmable devices, the learn
 * workflow and its progress (v5).
 */
public interface WorkflowService {
    @GET("api/v5/Learn/Questions")
    Call<ResponseBody> getOemQuestions(@QueryMap Map<String, String> options);

    @GET("api/v5/Accounts/{accountId}/Devices/{deviceId}/Learn/Devices")
    Call<ResponseBody> getProgrammableDevices(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    @POST("api/v5/Accounts/{accountId}/Devices/{deviceId}/Learn")
    Call<ResponseBody> startWorkflow(@Path("accountId") String accountId, @Path("deviceId") String deviceId,
                                     @Body ResponseIdsRequest request);

    @GET("api/v5/Accounts/{accountId}/Devices/{deviceId}/Learn")
    Call<ResponseBody> getWorkflowStatus(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    @PUT("api/v5/Accounts/{accountId}/Devices/{deviceId}/Learn")
    Call<ResponseBody> continueWorkflow(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    @DELETE("api/v5/Accounts/{accountId}/Devices/{deviceId}/Learn")
    Call<ResponseBody> cancelWorkflow(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    @POST("api/v5/Accounts/{accountId}/Devices/{deviceId}/Learn/Sensor")
    Call<ResponseBody> startLearnProcess(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    @GET("api/v5/Accounts/{accountId}/Devices/{deviceId}/Learn/Sensor")
    Call<ResponseBody> getSensorConnected(@Path("accountId") String accountId, @Path("deviceId") String deviceId,
                                          @QueryMap Map<String, String> options);
}
