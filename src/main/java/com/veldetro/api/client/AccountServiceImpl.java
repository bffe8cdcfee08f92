/*
 * Wraps the callback-based garage service from ApiServices behind the listener interfaces of
 * UserApi, covering account creation, profile, password, email, terms-of-service consent,
 * push-device registration and region content. Most public methods build any request object, start
 * one asynchronous call on client.getGarageService(), and in the callback wrap either the
 * NetworkResponse or the Throwable in an ApiResponse, from which success, return code and error
 * message are read for the listener. The four private notify helpers hold that shared wrapping for
 * ContentListener and ChannelsListener. The only instance state is the injected client, and the
 * device calls also read an app UUID from preferences.
 */
package com.veldetro.api.client;

import android.os.Build;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.HttpRequest.ResponseCallback;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.account.model.request.UserCreateRequest;
import com.veldetro.api.model.ChannelList;
import com.veldetro.api.model.Country;
import com.veldetro.api.model.Payload;
import com.veldetro.api.model.SecurityToken;
import com.veldetro.api.model.TermsStatus;
import com.veldetro.api.model.TimeZoneInfo;
import com.veldetro.api.model.UserProfile;
import com.veldetro.api.model.request.ChangeEmailRequest;
import com.veldetro.api.model.request.DeviceRegistrationRequest;
import com.veldetro.api.model.request.RegistrationRequest;
import com.veldetro.api.network.NetworkResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.ChildDevice;
import com.veldetro.myq.device.RuleDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountServiceImpl extends UserApi {
    /**
     * Used by every method except the flag-off path of getBrandContent, so it must be set before
     * any of the others run.
     */
    private final ApiServices client;

    public AccountServiceImpl(ApiServices client) {
        this.client = client;
    }

    /**
     * Reduces a finished response to the success, return code and error message that
     * ContentListener.onComplete takes. With a null listener the request has still run; only the
     * report is dropped.
     */
    private <T> void notifyComplete(ContentListener listener, NetworkResponse<T> response) {
        if (listener != null) {
            ApiResponse apiResponse = new ApiResponse(response);
            listener.onComplete(apiResponse.isSuccess(), apiResponse.getReturnCode(), apiResponse.getErrorMessage());
        }
    }

    /**
     * Builds the ApiResponse from the Throwable, so transport errors reach the listener through
     * the same onComplete signature as server replies.
     */
    private void notifyFailure(ContentListener listener, Throwable throwable) {
        if (listener != null) {
            ApiResponse apiResponse = new ApiResponse(throwable);
            listener.onComplete(apiResponse.isSuccess(), apiResponse.getReturnCode(), apiResponse.getErrorMessage());
        }
    }

    /**
     * ChannelsListener variant of notifyComplete. The third argument is null because its callers
     * (registerDevice and unregisterDevice) get Void bodies with no channel list to pass on.
     */
    private <T> void notifyCompleteWithData(ChannelsListener listener, NetworkResponse<T> response) {
        if (listener != null) {
            ApiResponse apiResponse = new ApiResponse(response);
            listener.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), null);
        }
    }

    /**
     * Throwable counterpart of notifyCompleteWithData, again passing null for the channel list.
     */
    private void notifyFailureWithData(ChannelsListener listener, Throwable throwable) {
        if (listener != null) {
            ApiResponse apiResponse = new ApiResponse(throwable);
            listener.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), null);
        }
    }

    @Override
    public void acceptGDPRToS(final ContentListener listener) {
        // No body is expected, so the listener learns only success, return code and message.
        this.client.getGarageService().acceptGDPRToS(new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                notifyComplete(listener, response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                notifyFailure(listener, throwable);
            }
        });
    }

    @Override
    public void getGDPRComplianceStatus(final ResultListener listener) {
        this.client.getGarageService().getGDPRComplianceStatus(new Callback<TermsStatus>() {
            @Override
            public void onResponse(NetworkResponse<TermsStatus> response) {
                TermsStatus termsStatus = response.getData();
                // A response without a TermsStatus body still calls the listener with its status,
                // and reports the terms as not accepted in that case.
                if (listener != null) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    listener.onComplete(apiResponse.isSuccess(), termsStatus != null && termsStatus.isTermsAccepted());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (listener != null) {
                    // A transport failure reports both not-successful and not-accepted directly,
                    // without an ApiResponse, so no return code or message reaches the listener.
                    listener.onComplete(false, false);
                }
            }
        });
    }

    @Override
    public void getCountryList(final DevicesListener listener) {
        this.client.getGarageService().getCountries(new Callback<Country[]>() {
            @Override
            public void onResponse(NetworkResponse<Country[]> response) {
                // Starts empty so that a null body falls through to the isEmpty check below and is
                // handled like an empty array.
                List<Country> countries = new ArrayList<>();
                if (response.getData() != null) {
                    // Arrays.asList returns a fixed-size list backed by the response array, so the
                    // listener cannot add or remove countries from it.
                    countries = Arrays.asList(response.getData());
                }

                // A missing body and an empty array both count as failure. For example, a body of
                // [] calls onError, not onSuccess with an empty list.
                if (countries.isEmpty()) {
                    AppLogger.debug(this, "GetCountries Failed.");
                    listener.onError();
                } else {
                    listener.onSuccess(countries);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onError();
            }
        });
    }

    @Override
    public void getTimezones(final TimezonesListener listener) {
        this.client.getGarageService().getTimezones(new Callback<TimeZoneInfo[]>() {
            @Override
            public void onResponse(NetworkResponse<TimeZoneInfo[]> response) {
                // Keys are list positions rendered as strings and values are the names. For
                // example, three entries give keys "0", "1" and "2". A HashMap does not keep
                // insertion order, so callers needing order must go by the keys or the list.
                Map<String, String> timezones = new HashMap<>();

                // The list from ChildDevice.copyAllFrom drives both the map built here and the
                // list arguments handed to onSuccess.
                ArrayList<ChildDevice> timezoneList = ChildDevice.copyAllFrom(response.getData());
                for (int i = 0; i < timezoneList.size(); i++) {
                    ChildDevice timeZoneInfo = timezoneList.get(i);
                    timezones.put(String.valueOf(i), timeZoneInfo.getName());
                }

                // No entries means failure, so an empty result is never passed to onSuccess.
                if (timezones.isEmpty()) {
                    AppLogger.debug(this, "GetTimezones Failed.");
                    listener.onFailure();
                } else {

                    // The same list instance is passed as both the second and third argument.
                    listener.onSuccess(timezones, timezoneList, timezoneList);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure();
            }
        });
    }

    @Override
    public void getUserProfile(final UserProfileListener listener) {
        this.client.getGarageService().getUserProfile(new Callback<UserProfile>() {
            @Override
            public void onResponse(NetworkResponse<UserProfile> response) {
                if (listener != null) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    // fromBase is called even when the body is null, so the listener receives
                    // whatever fromBase yields for a missing profile alongside the ApiResponse.
                    RuleDetails profile = RuleDetails.fromBase(response.getData());
                    listener.onGetUserProfileComplete(apiResponse, profile);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (listener != null) {
                    ApiResponse apiResponse = new ApiResponse(throwable);
                    // The cast selects the UserProfile overload of fromBase for the null argument,
                    // mirroring what onResponse would do with an empty body.
                    RuleDetails profile = RuleDetails.fromBase((UserProfile) null);

                    listener.onGetUserProfileComplete(apiResponse, profile);
                }
            }
        });
    }

    public void createAccount(UserCreateRequest createRequest, final ContentListener listener) {
        this.client.getGarageService().createUser(createRequest, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                ApiResponse apiResponse = new ApiResponse(response);
                // The current language code is pushed only once the server accepts the new user.
                // Its null listener means that follow-up's outcome is never reported, and the
                // ContentListener below is notified without waiting for it.
                if (apiResponse.isSuccess()) {
                    updateUserLanguage(AppUtils.getLanguageCode(), (LanguageUpdateListener) null);
                }

                notifyComplete(listener, response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                notifyFailure(listener, throwable);
            }
        });
    }

    @Override
    public void updateUserProfile(RuleDetails userProfile, final ProfileUpdateListener listener) {
        // The profile is wrapped in the same request type used by createAccount, with null as the
        // second argument and a fixed string as the third.
        UserCreateRequest createRequest = new UserCreateRequest(userProfile, null, "ExampleBrand");
        this.client.getGarageService().updateUserProfile(createRequest, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                if (listener != null) {
                    listener.onUpdateUserProfileComplete(new ApiResponse(response));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (listener != null) {
                    listener.onUpdateUserProfileComplete(new ApiResponse(throwable));
                }
            }
        });
    }

    @Override
    public void requestDataProtection(String source, final ContentListener listener) {
        // source is passed straight to the privacy-consent update, and the outcome goes through
        // the shared ContentListener helpers.
        this.client.getGarageService().updateGDPRPrivacyConsent(source, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                notifyComplete(listener, response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                notifyFailure(listener, throwable);
            }
        });
    }

    @Override
    public void changePassword(final String userName, final UserApi.PasswordCallback listener) {
        // The user name is written to the debug log before the request is sent.
        AppLogger.debug(this, String.format("changePassword: %s", userName));

        this.client.getGarageService().changePassword(userName, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                ApiResponse apiResponse = new ApiResponse(response);

                if (listener != null) {
                    // The body is Void, so on success the listener gets back the userName passed
                    // in rather than anything from the server.
                    if (apiResponse.isSuccess()) {
                        listener.onSuccess(userName);
                    } else {
                        listener.onFailure(apiResponse.getReturnCode(), apiResponse.getErrorMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Failures before any server reply are routed to the same onFailure as rejected
                // responses, with code and message taken from the Throwable.
                ApiResponse apiResponse = new ApiResponse(throwable);

                if (listener != null) {
                    listener.onFailure(apiResponse.getReturnCode(), apiResponse.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void resetPassword(final String userName, final StatusCallback listener) {
        AppLogger.debug(this, String.format("resetPassword: %s", userName));

        // Same shape as changePassword: success echoes the given userName, and both server
        // rejection and transport failure go to onFailure with code and message.
        this.client.getGarageService().resetPassword(userName, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                ApiResponse apiResponse = new ApiResponse(response);

                if (listener != null) {
                    if (apiResponse.isSuccess()) {
                        listener.onSuccess(userName);
                    } else {
                        listener.onFailure(apiResponse.getReturnCode(), apiResponse.getErrorMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ApiResponse apiResponse = new ApiResponse(throwable);

                if (listener != null) {
                    listener.onFailure(apiResponse.getReturnCode(), apiResponse.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void registerDevice(String token, final ChannelsListener listener) {
        // unregisterDevice and getDeviceTags make the same preference call, so all three identify
        // the device by this UUID as long as the stored value is unchanged.
        String uuid = AppServices.getPreferences().getOrCreateAppUuid();
        AppLogger.log(AppLogger.LogLevel.INFO, this, "model " + Build.MODEL);
        AppLogger.log(AppLogger.LogLevel.INFO, this, "uuid " + uuid);

        // The request carries the device model, OS release, a platform literal, the notification
        // installation id, the push token and a fixed version string.
        DeviceRegistrationRequest request = new DeviceRegistrationRequest(Build.MODEL, Build.VERSION.RELEASE,
                "Android", AppServices.getAzureNotifications().getInstallationId(), token, "3.123.17.32800");
        this.client.getGarageService().registerSmartDevices(uuid, request, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                notifyCompleteWithData(listener, response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                notifyFailureWithData(listener, throwable);
            }
        });
    }

    @Override
    public void resendEmailConfirmation(final String uuid, final ResponseCallback listener) {
        this.client.getGarageService().resendRegistrationConfirmation(uuid, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                // This listener receives the whole ApiResponse rather than unpacked fields, for
                // both replies and failures.
                listener.onComplete(new ApiResponse(response));
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onComplete(new ApiResponse(throwable));
            }
        });
    }

    @Override
    public void changeEmail(final String email, final String newEmail, final ResultCallback listener) {
        // Only newEmail is sent to the server. The old address is used for this log line and
        // echoed back to onSuccess.
        AppLogger.debug(this, String.format("Old Email: %s ; New Email: %s - unconfirmed", email, newEmail));

        this.client.getGarageService().changeEmail(newEmail, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                ApiResponse apiResponse = new ApiResponse(response);

                if (listener != null) {
                    if (apiResponse.isSuccess()) {
                        // Both addresses come from the caller's arguments, since the Void body
                        // carries nothing back.
                        listener.onSuccess(email, newEmail);
                    } else {
                        listener.onEmailChangeFailed(apiResponse.getReturnCode(), apiResponse.getErrorMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ApiResponse apiResponse = new ApiResponse(throwable);

                if (listener != null) {
                    listener.onEmailChangeFailed(apiResponse.getReturnCode(), apiResponse.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void confirmEmailChange(final String newEmail, String oldChangedEmail, final MessageCallback listener) {
        AppLogger.debug(this, String.format("New Email: %s - confirmed", newEmail));

        // Both the new and the old address go into the request, unlike changeEmail, which sends
        // only the new one.
        ChangeEmailRequest changeEmailRequest = new ChangeEmailRequest(newEmail, oldChangedEmail);
        this.client.getGarageService().changePushEmail(changeEmailRequest, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                ApiResponse apiResponse = new ApiResponse(response);

                if (listener != null) {
                    if (apiResponse.isSuccess()) {
                        // Success hands back the newEmail argument. Rejections and transport
                        // failures both go to onError with code and message.
                        listener.onSuccess(newEmail);
                    } else {
                        listener.onError(apiResponse.getReturnCode(), apiResponse.getErrorMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ApiResponse apiResponse = new ApiResponse(throwable);

                if (listener != null) {
                    listener.onError(apiResponse.getReturnCode(), apiResponse.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void validateUser(String userName, String password, final ValidateListener listener) {
        this.client.getGarageService().logUserIn(userName, password, new Callback<SecurityToken>() {
            @Override
            public void onResponse(NetworkResponse<SecurityToken> response) {
                ApiResponse apiResponse = new ApiResponse(response);
                SecurityToken token = response.getData();

                // A token in the body is copied into the ApiResponse before the listener sees it.
                // Without a body the response is passed on without a token, so callers must check
                // for one rather than infer it from success.
                if (token != null) {
                    apiResponse.setTokenFromStatus(token.getSecurityToken());
                }

                listener.onValidated(apiResponse);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Transport failures reach the same onValidated callback, carrying an ApiResponse
                // built from the Throwable.
                listener.onValidated(new ApiResponse(throwable));
            }
        });
    }

    @Override
    public void verifyUser(final String email, String registrationCode, final VerifyListener listener) {
        // The email and registration code are written to the debug log before the request is
        // built.
        AppLogger.debug(this, String.format("CompleteRegistration: %s, %s", email, registrationCode));

        RegistrationRequest registrationRequest = new RegistrationRequest(email, registrationCode);
        this.client.getGarageService().verifyUser(registrationRequest, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                if (listener != null) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    if (apiResponse.isSuccess()) {
                        // Success returns the caller's email. Failure passes only the error
                        // message, with no return code.
                        listener.onSuccess(email);
                    } else {
                        listener.onFailure(apiResponse.getErrorMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Only the message derived from the Throwable is reported.
                listener.onFailure(new ApiResponse(throwable).getErrorMessage());
            }
        });
    }

    @Override
    public void unregisterDevice(String token, final ChannelsListener listener) {
        String uuid = AppServices.getPreferences().getOrCreateAppUuid();
        // The device record is removed by the app UUID, the same one registerDevice sent. The
        // result is reported through the ChannelsListener helpers with a null channel list.
        this.client.getGarageService().deleteSmartDevices(uuid, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                notifyCompleteWithData(listener, response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                notifyFailureWithData(listener, throwable);
            }
        });
    }

    @Override
    public void getBrandContent(final String oldAppVersion, final String localeVersion, final RegionContentCallback listener) {
        // With the flag off, the inherited implementation handles the call and the garage service
        // here is not contacted.
        if (!FeatureFlags.getInstance().isP30xOauthEnabled()) {
            super.getBrandContent(oldAppVersion, localeVersion, listener);
        } else {
            // Logged-in users send an empty region value. Otherwise the region type is sent,
            // rendered with String.valueOf.
            String versionLocale = AppServices.getLoginManager().isLoggedIn() ? "" : String.valueOf(AppUtils.getRegionType());

            this.client.getGarageService().getRegionContent(oldAppVersion, localeVersion, versionLocale, new Callback<Payload>() {
                @Override
                public void onResponse(NetworkResponse<Payload> response) {
                    if (listener != null) {
                        ApiResponse apiResponse = new ApiResponse(response);
                        Payload configPayload = response.getData();

                        // A null body and an empty payload string both fall back to
                        // onRegionContent. Only a non-empty payload string goes to
                        // onRegionContentPayload.
                        String payload = configPayload != null ? configPayload.getPayload() : null;
                        if (!TextUtils.isEmpty(payload)) {
                            listener.onRegionContentPayload(apiResponse.getErrorMessage(), apiResponse.getReturnCode(), payload);
                        } else {
                            listener.onRegionContent(apiResponse.getErrorMessage(), apiResponse.getReturnCode());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (listener != null) {
                        ApiResponse apiResponse = new ApiResponse(throwable);
                        // Failures always use the payload-less callback, with code and message
                        // from the Throwable.
                        listener.onRegionContent(apiResponse.getErrorMessage(), apiResponse.getReturnCode());
                    }
                }
            });
        }

    }

    @Override
    public void getDeviceTags(String token, final ChannelsListener listener) {
        String uuid = AppServices.getPreferences().getOrCreateAppUuid();
        this.client.getGarageService().getSmartDevicesTags(uuid, new Callback<ChannelList>() {
            @Override
            public void onResponse(NetworkResponse<ChannelList> response) {
                if (listener != null) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    // A missing body becomes a new empty list, so the listener's third argument
                    // here is whatever getChannels returns, or an empty list.
                    listener.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), response.getData() != null ? response.getData().getChannels() : new ArrayList<String>());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (listener != null) {
                    ApiResponse apiResponse = new ApiResponse(throwable);
                    // Transport failure also supplies a fresh empty list rather than null, unlike
                    // the ChannelsListener helpers used by registerDevice and unregisterDevice.
                    listener.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), new ArrayList<String>());
                }
            }
        });
    }
}
