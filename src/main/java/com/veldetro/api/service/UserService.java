package com.veldetro.api.service;

import com.veldetro.api.account.model.request.UserCreateRequest;
import com.veldetro.api.model.request.AccountNameRequest;
import com.veldetro.api.model.request.ActionRequest;
import com.veldetro.api.model.request.ChangeEmailRequest;
import com.veldetro.api.model.request.DeviceRegistrationRequest;
import com.veldetro.api.model.request.EmailRequest;
import com.veldetro.api.model.request.LoginRequest;
import com.veldetro.api.model.request.NewPasswordRequest;
import com.veldetro.api.model.request.RegistrationRequest;
import com.veldetro.api.model.request.UsernameRequest;
import java.util.Map;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Sign-in, registration, the signed-in user's profile, push devices and reference lists (v5).
 */
public interface UserService {
    @POST("api/v5/Login")
    Call<ResponseBody> login(@Body LoginRequest request);

    @POST("api/v5/User")
    Call<ResponseBody> createUser(@Body UserCreateRequest request);

    @POST("api/v5/User/Verify")
    Call<ResponseBody> completeRegistration(@Body RegistrationRequest request);

    @POST("api/v5/User/ResendEmailConfirmation")
    Call<ResponseBody> resendRegistrationEmail(@Body UsernameRequest request);

    @POST("api/v5/User/ResetPassword")
    Call<ResponseBody> resetPassword(@Body AccountNameRequest request);

    @GET("api/v5/My")
    Call<ResponseBody> getMyProfile(@QueryMap Map<String, String> queries);

    @PUT("api/v5/My")
    Call<ResponseBody> updateMyProfile(@Body UserCreateRequest request);

    @PUT("api/v5/My/Password")
    Call<ResponseBody> changePassword(@Body NewPasswordRequest request);

    @PUT("api/v5/My/Email")
    Call<ResponseBody> updateEmail(@Body EmailRequest request);

    @PUT("api/v5/My/Email/Confirm")
    Call<ResponseBody> confirmEmailChange(@Body ChangeEmailRequest request);

    @GET("api/v5/My/DataProtection")
    Call<ResponseBody> getDataProtection();

    @POST("api/v5/My/DataProtection")
    Call<ResponseBody> requestDataProtection(@Body ActionRequest request);

    @PUT("api/v5/My/Terms")
    Call<ResponseBody> acceptTerms();

    @PUT("api/v5/My/SmartDevices/{id}")
    Call<ResponseBody> updateSmartDevice(@Path("id") String id, @Body DeviceRegistrationRequest request);

    @DELETE("api/v5/My/SmartDevices/{id}")
    Call<ResponseBody> deleteSmartDevice(@Path("id") String id);

    @GET("api/v5/My/SmartDevices/{id}/Tags")
    Call<ResponseBody> getSmartDeviceTags(@Path("id") String id);

    @GET("api/v5/Countries")
    Call<ResponseBody> getCountries();

    @GET("api/v5/TimeZones")
    Call<ResponseBody> getTimezones();

    @GET("api/v5/Content")
    Call<ResponseBody> getContents(@Query("regionId") String regionId, @Query("applicationId") String applicationId,
                                   @Query("locale") String locale);
}
