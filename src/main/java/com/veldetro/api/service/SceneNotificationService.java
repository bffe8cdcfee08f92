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

/**
 * Scenes (schedules) of an account and the alert rules under each scene (v5).
 */
public interface SceneNotificationService {
    @GET("api/v5/Accounts/{accountId}/Scenes")
    Call<ResponseBody> getScenes(@Path("accountId") String accountId);

    @POST("api/v5/Accounts/{accountId}/Scenes")
    Call<ResponseBody> addScene(@Path("accountId") String accountId, @Body RequestBody body);

    @PUT("api/v5/Accounts/{accountId}/Scenes/{sceneId}")
    Call<ResponseBody> updateScene(@Path("accountId") String accountId, @Path("sceneId") String sceneId,
                                   @Body RequestBody body);

    @DELETE("api/v5/Accounts/{accountId}/Scenes/{sceneId}")
    Call<ResponseBody> deleteScene(@Path("accountId") String accountId, @Path("sceneId") String sceneId);

    @GET("api/v5/Accounts/{accountId}/Scenes/{sceneId}/Notifications")
    Call<ResponseBody> getNotifications(@Path("accountId") String accountId, @Path("sceneId") String sceneId);

    @POST("api/v5/Accounts/{accountId}/Scenes/{sceneId}/Notifications")
    Call<ResponseBody> addNotification(@Path("accountId") String accountId, @Path("sceneId") String sceneId,
                                       @Body RequestBody body);

    @PUT("api/v5/Accounts/{accountId}/Scenes/{sceneId}/Notifications/{alertId}")
    Call<ResponseBody> updateNotification(@Path("accountId") String accountId, @Path("sceneId") String sceneId,
                                          @Path("alertId") String alertId, @Body RequestBody body);

    @DELETE("api/v5/Accounts/{accountId}/Scenes/{sceneId}/Notifications/{alertId}")
    Call<ResponseBody> deleteNotification(@Path("accountId") String accountId, @Path("sceneId") String sceneId,
                                          @Path("alertId") String alertId);

    @POST("api/v5/Accounts/{accountId}/Scenes/{sceneId}/Notifications/{alertId}/Test")
    Call<ResponseBody> testNotification(@Path("accountId") String accountId, @Path("sceneId") String sceneId,
                                        @Path("alertId") String alertId, @Body RequestBody body);
}
