package com.veldetro.api.service;

import com.veldetro.api.account.model.request.EmailRequest;
import com.veldetro.api.account.model.request.MemberInviteRequest;
import com.veldetro.api.account.model.request.NameRequest;
import com.veldetro.api.account.model.request.ShareAccessRequest;
import com.veldetro.api.account.model.request.UserCreateRequest;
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
 * Accounts, their users and the signed-in user's invitations (v5).
 */
public interface AccountService {
    @POST("api/v5/Accounts")
    Call<ResponseBody> createAccount(@Body UserCreateRequest request);

    @GET("api/v5/Accounts")
    Call<ResponseBody> getAccounts(@QueryMap Map<String, String> queries);

    @GET("api/v5/Accounts/{accountId}")
    Call<ResponseBody> getAccount(@Path("accountId") String accountId, @QueryMap Map<String, String> queries);

    @PUT("api/v5/Accounts/{accountId}")
    Call<ResponseBody> updateAccount(@Path("accountId") String accountId, @Body NameRequest request);

    @GET("api/v5/Accounts/{accountId}/Users")
    Call<ResponseBody> getAccountUsers(@Path("accountId") String accountId, @QueryMap Map<String, String> queries);

    @POST("api/v5/Accounts/{accountId}/Users")
    Call<ResponseBody> addAccountUser(@Path("accountId") String accountId, @Body ShareAccessRequest request);

    @PUT("api/v5/Accounts/{accountId}/Users/{linkId}")
    Call<ResponseBody> updateAccountUser(@Path("accountId") String accountId, @Path("linkId") String linkId,
                                         @Body MemberInviteRequest request);

    @DELETE("api/v5/Accounts/{accountId}/Users/{linkId}")
    Call<ResponseBody> removeAccountUser(@Path("accountId") String accountId, @Path("linkId") String linkId);

    @PUT("api/v5/Accounts/{accountId}/Users/{linkId}/Invitation")
    Call<ResponseBody> inviteUserToLink(@Path("accountId") String accountId, @Path("linkId") String inviteeId,
                                        @Body EmailRequest request);

    @GET("api/v5/My/Invitations")
    Call<ResponseBody> getInvitations();

    @PUT("api/v5/My/Invitations/{inviteId}")
    Call<ResponseBody> acceptInvitation(@Path("inviteId") String inviteId);

    @DELETE("api/v5/My/Invitations/{inviteId}")
    Call<ResponseBody> cancelInvitation(@Path("inviteId") String inviteId);
}
