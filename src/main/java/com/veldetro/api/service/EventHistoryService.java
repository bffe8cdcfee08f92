package com.veldetro.api.service;

import java.util.Map;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Event history of an account (v5).
 */
public interface EventHistoryService {
    @GET("api/v5/Accounts/{accountId}/EventHistory")
    Call<ResponseBody> getEventHistory(@Path("accountId") String accountId, @QueryMap Map<String, String> queries);

    @GET("api/v5/Accounts/{accountId}/EventHistory/{historyLogId}")
    Call<ResponseBody> getEventHistoryItem(@Path("accountId") String accountId,
                                           @Path("historyLogId") String historyLogId);

    @DELETE("api/v5/Accounts/{accountId}/EventHistory")
    Call<ResponseBody> deleteEventHistory(@Path("accountId") String accountId, @QueryMap Map<String, String> queries);
}
