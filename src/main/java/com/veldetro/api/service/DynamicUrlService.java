package com.veldetro.api.service;

import java.util.Map;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Plain GETs on a full URL given by the caller (the hub's local setup endpoints).
 */
public interface DynamicUrlService {
    @GET
    Call<ResponseBody> fetchFromUrl(@Url String url);

    @GET
    Call<ResponseBody> fetchFromUrlWithQuery(@Url String url, @QueryMap Map<String, String> queries);

    @GET
    Call<ResponseBody> fetchLinkedUrl(@Url String url);

    @GET
    Call<ResponseBody> fetchOtherUrl(@Url String url);
}
