package com.veldetro.api.service;

import java.util.Map;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Partner (account linking) list, link, OAuth completion, authorisation of a partner client and unlink (v5).
 */
public interface PartnerService {
    @GET("api/v5/Partners")
    Call<ResponseBody> getPartners(@QueryMap Map<String, String> queries);

    @POST("api/v5/Partners/{partner}/Link")
    Call<ResponseBody> linkPartner(@Path("partner") String partner);

    @GET("api/v5/Accounts/{accountId}/Partners/{partner}/OAuth")
    Call<ResponseBody> getOAuthAuthorization(@Path("accountId") String accountId, @Path("partner") String partner,
                                             @Query("state") String state, @Query("code") String code,
                                             @Query("code_verifier") String codeVerifier);

    @GET("api/v5/OAuth2/Auth")
    Call<ResponseBody> authorize(@Query("response_type") String responseType, @Query("client_id") String clientId,
                                 @Query("scope") String scope, @Query("redirect_uri") String redirectUri,
                                 @Query("state") String state);

    @DELETE("api/v5/Partners/{partnerId}")
    Call<ResponseBody> unlinkPartner(@Path("partnerId") String partnerId);
}
