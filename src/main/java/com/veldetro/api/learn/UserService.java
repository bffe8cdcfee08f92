/*
 * Covers the user's own profile, login, registration, password, email, consent and smart-device
 * calls. Some methods forward a ready-made request model, others first wrap plain strings into
 * request objects, and getUserProfile builds its own query map; all then hand the Call to
 * executeCall. Array replies such as countries and time zones use array classes, so Gson can parse
 * a JSON array directly.
 */
package com.veldetro.api.learn;

import com.veldetro.api.client2.Callback;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.api.account.model.request.UserCreateRequest;
import com.veldetro.api.model.ChannelList;
import com.veldetro.api.model.Country;
import com.veldetro.api.model.Payload;
import com.veldetro.api.model.SecurityToken;
import com.veldetro.api.model.TermsStatus;
import com.veldetro.api.model.TimeZoneInfo;
import com.veldetro.api.model.UserProfile;
import com.veldetro.api.model.request.AccountNameRequest;
import com.veldetro.api.model.request.ActionRequest;
import com.veldetro.api.model.request.ChangeEmailRequest;
import com.veldetro.api.model.request.DeviceRegistrationRequest;
import com.veldetro.api.model.request.EmailRequest;
import com.veldetro.api.model.request.LoginRequest;
import com.veldetro.api.model.request.NewPasswordRequest;
import com.veldetro.api.model.request.RegistrationRequest;
import com.veldetro.api.model.request.UsernameRequest;
import java.util.HashMap;
import java.util.Map;
import javax.inject.Inject;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class UserService extends BaseApiService {

    @Inject
    com.veldetro.api.service.UserService userApi;

    public UserService() {
        NetworkComponentHolder.getInstance().inject(this);
    }

    /**
     * Sends the same UserCreateRequest type that updateUserProfile and
     * AccountService.createAccount take, but requests no reply model.
     */
    public void createUser(UserCreateRequest userCreateRequest, Callback<Void> callback) {
        Call<ResponseBody> call = userApi.createUser(userCreateRequest);
        executeCall(call, callback, Void.class, "createUser");

    }

    /**
     * Forwards the caller's ChangeEmailRequest to the email-change confirmation call.
     */
    public void changePushEmail(ChangeEmailRequest confirm_email_request,
                                Callback<Void> callback) {
        Call<ResponseBody> call = userApi.confirmEmailChange(confirm_email_request);
        executeCall(call, callback, Void.class, "changePushEmail");
    }

    /**
     * Completes registration with the caller's RegistrationRequest; nothing is parsed from the
     * reply.
     */
    public void verifyUser(RegistrationRequest userCreateRequest, Callback<Void> callback) {
        Call<ResponseBody> call = userApi.completeRegistration(userCreateRequest);
        executeCall(call, callback, Void.class, "verifyUser");

    }

    /**
     * TimeZoneInfo[].class lets Gson parse a top-level JSON array, and the callback receives the
     * array itself rather than a wrapper object.
     */
    public void getTimezones(Callback<TimeZoneInfo[]> callback) {
        Call<ResponseBody> call = userApi.getTimezones();
        executeCall(call, callback, TimeZoneInfo[].class, "getTimezones");

    }

    /**
     * Registers the caller's device details under accountId; deleteSmartDevices is the counterpart
     * and takes only the account id.
     */
    public void registerSmartDevices(String accountId,
                                     DeviceRegistrationRequest deviceRegistrationRequest,
                                     Callback<Void> callback) {
        Call<ResponseBody> call = userApi.updateSmartDevice(accountId, deviceRegistrationRequest);
        executeCall(call, callback, Void.class, "registerSmartDevices");
    }

    /**
     * Wraps the address in an EmailRequest from the model.request package, not the same-named
     * account request class.
     */
    public void changeEmail(String email, Callback<Void> callback) {
        EmailRequest push_email_request = new EmailRequest(email);
        Call<ResponseBody> call = userApi.updateEmail(push_email_request);
        executeCall(call, callback, Void.class, "changeEmail");
    }

    /**
     * Credentials are wrapped in a LoginRequest; on success the reply parses into a SecurityToken.
     */
    public void logUserIn(String userName, String password,
                          Callback<SecurityToken> callback) {
        LoginRequest loginRequest = new LoginRequest(userName, password);
        Call<ResponseBody> call = userApi.login(loginRequest);
        executeCall(call, callback, SecurityToken.class, "logUserIn");
    }

    /**
     * The three strings are forwarded in the order region, application, locate; the reply parses
     * into Payload.
     */
    public void getRegionContent(String regionId, String applicationId,
                                 String locate, Callback<Payload> callback) {
        Call<ResponseBody> call = userApi.getContents(regionId, applicationId, locate);
        executeCall(call, callback, Payload.class, "getRegionContent");
    }

    /**
     * Sends a full UserCreateRequest for the update, the same type createUser takes.
     */
    public void updateUserProfile(UserCreateRequest userCreateRequest, Callback<Void> callback) {
        Call<ResponseBody> call = userApi.updateMyProfile(userCreateRequest);
        executeCall(call, callback, Void.class, "updateUserProfile");
    }

    public void getCountries(Callback<Country[]> callback) {
        Call<ResponseBody> call = userApi.getCountries();
        executeCall(call, callback, Country[].class, "getCountries");
    }

    /**
     * The account name is wrapped in an AccountNameRequest before sending.
     */
    public void resetPassword(String userAccount, Callback<Void> callback) {
        AccountNameRequest reset_password_request = new AccountNameRequest(userAccount);
        Call<ResponseBody> call = userApi.resetPassword(reset_password_request);
        executeCall(call, callback, Void.class, "resetPassword");
    }

    /**
     * A fresh map holding expand=account is built on every call, so callers cannot add or change
     * queries here.
     */
    public void getUserProfile(Callback<UserProfile> callback) {
        Map<String, String> queries = new HashMap<>();
        queries.put("expand", "account");
        Call<ResponseBody> call = userApi.getMyProfile(queries);
        executeCall(call, callback, UserProfile.class, "getUserProfile");
    }

    /**
     * The one string argument is wrapped in a NewPasswordRequest before sending.
     */
    public void changePassword(String currentPassword,
                               Callback<Void> callback) {
        NewPasswordRequest newPasswordRequest = new NewPasswordRequest(currentPassword);
        Call<ResponseBody> call = userApi.changePassword(newPasswordRequest);
        executeCall(call, callback, Void.class, "changePassword");
    }

    /**
     * Reads the data-protection status, parsed as TermsStatus; acceptGDPRToS and
     * updateGDPRPrivacyConsent are the related write calls.
     */
    public void getGDPRComplianceStatus(Callback<TermsStatus> callback) {
        Call<ResponseBody> call = userApi.getDataProtection();
        executeCall(call, callback, TermsStatus.class, "getGDPRComplianceStatus");
    }

    /**
     * Wraps the account in a UsernameRequest and asks for the registration email again.
     */
    public void resendRegistrationConfirmation(String userAccount, Callback<Void> callback) {
        UsernameRequest usernameRequest = new UsernameRequest(userAccount);
        Call<ResponseBody> call = userApi.resendRegistrationEmail(usernameRequest);
        executeCall(call, callback, Void.class, "resendRegistrationConfirmation");
    }

    /**
     * Passes no request data; only the callback is needed.
     */
    public void acceptGDPRToS(Callback<Void> callback) {
        Call<ResponseBody> call = userApi.acceptTerms();
        executeCall(call, callback, Void.class, "acceptGDPRToS");
    }

    public void deleteSmartDevices(String accountId, Callback<Void> callback) {
        Call<ResponseBody> call = userApi.deleteSmartDevice(accountId);
        executeCall(call, callback, Void.class, "deleteSmartDevices");
    }

    /**
     * Looks up tags by mac alone, with no account id, and parses the reply as a ChannelList.
     */
    public void getSmartDevicesTags(String mac,
                                    Callback<ChannelList> callback) {
        Call<ResponseBody> call = userApi.getSmartDeviceTags(mac);
        executeCall(call, callback, ChannelList.class, "getSmartDevicesTags");
    }

    /**
     * actionName is wrapped in an ActionRequest; allowed action names are not checked here.
     */
    public void updateGDPRPrivacyConsent(String actionName,
                                         Callback<Void> callback) {
        ActionRequest actionRequest = new ActionRequest(actionName);
        Call<ResponseBody> call = userApi.requestDataProtection(actionRequest);
        executeCall(call, callback, Void.class, "updateGDPRPrivacyConsent");
    }
}
