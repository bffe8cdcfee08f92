/*
 * Wraps the cloud user endpoints under api/v4: each public method builds an HttpRequest with a
 * verb, resource and base path, adds query parameters through addParam or a JSON body through
 * setResponse, and hands it to a dispatcher. When the response arrives, an anonymous or lambda
 * ResponseCallback parses the ApiResponse and reports to one of the nested listener interfaces.
 * Most requests go through the RequestListener taken once in the constructor, while brand content
 * goes through RestClient and region content through the CmsContentClient queue. Profile reads and
 * writes share a convention of carrying daylight saving as a "#DST" suffix on the time zone id.
 * Device registration, removal and tag lookup all build their path from the same app UUID taken
 * from preferences.
 */
package com.veldetro.api.client;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.api.CmsContentClient;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.RequestManager;
import com.veldetro.api.RequestManager.RequestListener;
import com.veldetro.api.RestClient;
import com.veldetro.api.model.Country;
import com.veldetro.logging.AppLogger;
import com.veldetro.logging.AppLogger.LogLevel;
import com.veldetro.myq.device.ChildDevice;
import com.veldetro.myq.device.RuleDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.veldetro.logging.AppLogger.LogLevel.ERROR;
import static com.veldetro.logging.AppLogger.LogLevel.INFO;

public class UserApi {

    /**
     * Dispatcher fetched once at construction; every request except the two content lookups is
     * passed to its onRequest.
     */
    private final RequestListener client;

    public UserApi() {
        client = RequestManager.getListener();
    }

    public interface DevicesListener {
        void onSuccess(List<Country> countries);

        void onError();
    }

    public interface MessageCallback {
        void onSuccess(String value);

        void onError(String errorCode, String errorMessage);
    }

    public interface PasswordCallback {
        void onSuccess(String value);

        void onFailure(String errorCode, String errorMessage);
    }

    public interface ProfileUpdateListener {
        void onUpdateUserProfileComplete(ApiResponse resp);
    }

    public interface UserProfileListener {
        void onGetUserProfileComplete(ApiResponse resp, RuleDetails profile);
    }

    /**
     * channels is null for device registration and removal, and a list, possibly empty, for the
     * tag lookup.
     */
    public interface ChannelsListener {
        void onComplete(boolean status, String errorMessage, List<String> channels);
    }

    public interface VerifyListener {
        void onSuccess(String value);

        void onFailure(String errorMessage);
    }

    /**
     * onRegionContentPayload is used when a non-empty Payload string was read, and onRegionContent
     * otherwise, including failed responses and parse errors; both receive the response error
     * message and return code.
     */
    public interface RegionContentCallback {
        void onRegionContent(String errorMessage, String errorCode);

        void onRegionContentPayload(String errorMessage, String errorCode, String value);
    }

    public interface ContentListener {
        void onComplete(boolean networkFailed, String errorMessage, String lastTimestamp);
    }

    public interface ResultListener {
        void onComplete(boolean networkFailed, boolean updated);
    }

    public interface ResultCallback {
        void onSuccess(String errorCode, String errorMessage);

        void onEmailChangeFailed(String errorCode, String errorMessage);
    }

    public interface LanguageUpdateListener {
        void onUpdateUserLanguageComplete(ApiResponse resp);
    }

    public interface UserLanguageListener {
        void onGetUserLanguageComplete(ApiResponse resp, String cultureCode);
    }

    public interface CountriesListener {
        void onSuccess(Map<String, String> countries);

        void onCountriesFailed();
    }

    /**
     * Both time zone lists hold the same ChildDevice objects in the same order, and the map keys
     * are the list positions as strings.
     */
    public interface TimezonesListener {
        void onSuccess(Map<String, String> items, ArrayList<ChildDevice> previousTimeZones, ArrayList<ChildDevice> currentTimeZones);

        void onFailure();
    }

    public interface ValidateListener {
        void onValidated(ApiResponse message);
    }

    public interface StatusCallback {
        void onSuccess(String value);

        void onFailure(String errorCode, String errorMessage);
    }

    /**
     * Upper-cases only the first character and leaves the rest as is, e.g. "brand" becomes
     * "Brand"; the input must be non-null and have at least one character, because arr[0] is read
     * unconditionally.
     */
    private String capitalize(String input) {
        char[] arr = input.toCharArray();
        arr[0] = Character.toUpperCase(arr[0]);
        return new String(arr);
    }

    public void confirmEmailChange(final String newEmail, final String oldChangedEmail, final MessageCallback callback) {
        // No-op.
    }

    public void changeEmail(final String email, final String newEmail, final ResultCallback callback) {
        // No-op.
    }

    public void requestDataProtection(final String source, final ContentListener callback) {
        // No-op.
    }

    public void getGDPRComplianceStatus(final ResultListener callback) {
        // No-op.
    }

    public void acceptGDPRToS(final ContentListener callback) {
        // No-op.
    }

    /**
     * Builds the parameters for getRegionContent: the brand is capitalized, Culture is the current
     * language code, and Region is "NA" only when the stored user region reads "1", with any other
     * value giving "EU".
     */
    private HashMap<String, String> buildRegionParams(final String regionName, final String brandName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", regionName);
        params.put("Brand", capitalize(brandName));
        params.put("Culture", AppUtils.getLanguageCode());
        params.put("Region", String.valueOf(AppServices.getPreferences().getUserRegion()).equals("1") ? "NA" : "EU");
        return params;
    }

    /**
     * Unlike getRegionContent, the brand is sent as given rather than capitalized, no Culture is
     * sent, Region is the numeric region type and is left out for the special region, and the
     * request goes through RestClient rather than the content queue.
     */
    public void getBrandContent(final String regionName, final String brandName, final RegionContentCallback callback) {
        AppLogger.debug(this, String.format("getRegionContent: %s", regionName));

        HttpRequest req = new HttpRequest("GET", "Content/Get", "api/v4",
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onComplete(final ApiResponse resp) {

                        // Starts empty, so a failed response, a missing Payload key or any parse
                        // exception all leave it empty and route to onRegionContent.
                        String payload = "";
                        try {
                            if (resp.isSuccess()) {
                                JSONObject json = resp.getJson();
                                payload = json.getString("Payload");
                            }
                        } catch (Exception e) {
                            AppLogger.log(LogLevel.ERROR, this, Log.getStackTraceString(e));
                        }

                        if (callback != null) {
                            if (payload == null || payload.isEmpty()) {
                                callback.onRegionContent(resp.getErrorMessage(), resp.getReturnCode());
                            } else {
                                callback.onRegionContentPayload(resp.getErrorMessage(), resp.getReturnCode(), payload);
                            }
                        }
                    }
                });
        req.addParam("name", regionName);
        req.addParam("Brand", brandName);
        if (!AppUtils.isSpecialRegion()) {
            req.addParam("Region", String.valueOf(AppUtils.getRegionType()));
        }
        RestClient.getInstance().onRequest(req);
    }

    public void getRegionContent(final String regionName, final String brandName, final RegionContentCallback callback) {
        AppLogger.debug(this, String.format("getRegionContent: %s", regionName));

        // Callback that parses the request results and sends
        // them to the provided callback
        HttpRequest.ResponseCallback responseCallback = new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final ApiResponse resp) {

                // Same parsing and routing as in getBrandContent; only how the request is built
                // and sent differs.
                String payload = "";
                try {
                    if (resp.isSuccess()) {
                        JSONObject json = resp.getJson();
                        payload = json.getString("Payload");
                    }
                } catch (Exception e) {
                    AppLogger.log(LogLevel.ERROR, this, Log.getStackTraceString(e));
                }

                if (callback != null) {
                    if (payload == null || payload.isEmpty()) {
                        callback.onRegionContent(resp.getErrorMessage(), resp.getReturnCode());
                    } else {
                        callback.onRegionContentPayload(resp.getErrorMessage(), resp.getReturnCode(), payload);
                    }
                }
            }
        };

        HttpRequest req = new HttpRequest("GET", "Content/Get", "api/v4", responseCallback);
        // The parameters are passed alongside the request to the content queue instead of being
        // added with addParam.
        HashMap<String, String> params = buildRegionParams(regionName, brandName);

        // Send the request together with the region parameters
        CmsContentClient.getRequestQueue().requestContent(req, params);
    }

    public void getCountries(final CountriesListener listener) {
        // Maps each option's Value to its Label, e.g. [{Value:"US",Label:"United States"}] gives
        // {US=United States}; a later option with the same Value replaces an earlier one, and the
        // HashMap keeps no server order.
        HttpRequest req = new HttpRequest("GET", "country/options/get", "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(ApiResponse resp) {
                if (listener != null) {
                    HashMap<String, String> items = new HashMap<>();
                    try {
                        JSONObject json = resp.getJson();
                        // Reparses the Options array from its text, so the loop reads a separate
                        // copy; a missing Options key throws and is reported as a failure.
                        JSONArray lang = new JSONArray(json.getJSONArray("Options").toString());
                        for (int i = 0; i < lang.length(); i++) {
                            JSONObject country;
                            country = lang.getJSONObject(i);
                            items.put(country.getString("Value"), country.getString("Label"));
                        }
                    } catch (Exception e) {
                        AppLogger.log(ERROR, this, Log.getStackTraceString(e));
                        // Returns right after reporting, so a parse error never reaches onSuccess
                        // with a partial map.
                        listener.onCountriesFailed();
                        return;
                    }
                    // An empty Options array also counts as a failure, so onSuccess always
                    // receives at least one entry.
                    if (items.isEmpty()) {
                        listener.onCountriesFailed();
                        AppLogger.debug(this, "GetCountries Failed.");
                    } else {
                        listener.onSuccess(items);
                    }
                }
            };
        });
        req.addParam("CultureCode", AppUtils.getLanguageCode());
        client.onRequest(req);
    }

    public void getTimezones(final TimezonesListener listener) {
        HttpRequest req = new HttpRequest("GET", "timezone/options/get", "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(ApiResponse resp) {
                // Keys are list positions, so with three options the map holds "0", "1" and "2"
                // mapped to labels, and key i matches index i in both lists.
                Map<String, String> items = new HashMap<>();
                ArrayList<ChildDevice> previousTimeZones = new ArrayList<>();
                try {
                    JSONObject json = resp.getJson();
                    JSONArray lang = new JSONArray(json.getJSONArray("Options").toString());

                    ArrayList<ChildDevice> currentTimeZones = new ArrayList<>();
                    for (int i = 0; i < lang.length(); i++) {
                        JSONObject jsonSingleTimezone = lang.getJSONObject(i);
                        items.put(String.valueOf(i), jsonSingleTimezone.getString("Label"));
                        // Each option needs Label, UsesDst, UtcOffset as an int and Value; any
                        // missing or mistyped field throws, and the whole lookup reports
                        // onFailure.
                        ChildDevice childDevice = new ChildDevice(
                                jsonSingleTimezone.getString("Label"),
                                jsonSingleTimezone.getBoolean("UsesDst"),
                                jsonSingleTimezone.getInt("UtcOffset"),
                                jsonSingleTimezone.getString("Value"));
                        previousTimeZones.add(childDevice);
                        // The same object goes into both lists, so a change made through one list
                        // is visible through the other.
                        currentTimeZones.add(childDevice);
                    }
                    if (items.isEmpty()) {
                        AppLogger.debug(this, "GetTimezones Failed.");
                        listener.onFailure();
                    } else {
                        // onSuccess runs inside the try, so an exception thrown by the listener
                        // itself is caught below and followed by onFailure.
                        listener.onSuccess(items, previousTimeZones, currentTimeZones);
                    }
                } catch (Exception e) {
                    AppLogger.log(ERROR, this, Log.getStackTraceString(e));
                    listener.onFailure();
                }
            };
        });
        req.addParam("CultureCode", AppUtils.getLanguageCode());
        client.onRequest(req);

    }


    /**
     * Does nothing.
     *
     * @param listener Unused.
     */
    public void getCountryList(final DevicesListener listener) {
        // No-op.
    }

    /**
     * Performs an API call to get the user's culture.
     *
     * @param listener Callback for request completed.
     */
    public void getUserCulture(final UserLanguageListener listener) {

        HttpRequest req = new HttpRequest("GET", "GetUserCulture", "api/v4/User", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final ApiResponse resp) {
                if (listener != null) {
                    try {
                        JSONObject json = resp.getJson();
                        // optString yields an empty string when CultureCode is absent, and any
                        // exception while reading the body also reports an empty code, so the
                        // listener still hears back with the response.
                        listener.onGetUserLanguageComplete(resp, json.optString("CultureCode"));
                    } catch (Exception e) {
                        AppLogger.log(ERROR, this, Log.getStackTraceString(e));
                        listener.onGetUserLanguageComplete(resp, "");
                    }
                }
            }
        });
        client.onRequest(req);
    }

    /**
     * Requests the user profile from the cloud.
     *
     * @param listener Callback for request completed.
     */
    public void getUserProfile(final UserProfileListener listener) {
        AppLogger.debug(this, "getUserProfile");

        HttpRequest req = new HttpRequest("GET", "GetUser", "api/v4/User", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final ApiResponse resp) {

                // Created before the success check, so a failed request still delivers a blank
                // profile alongside the response; callers must inspect resp to tell the two cases
                // apart.
                final RuleDetails profile = new RuleDetails();

                if (resp.isSuccess()) {

                    JSONObject params = resp.getJson();

                    // Copy the response fields into the profile
                    AppLogger.debug(this, "user params: " + params);
                    // optString and optBoolean fill absent fields with empty strings and false
                    // instead of throwing, so a sparse response still yields a usable profile.
                    profile.setAgreeTermsOfService(params.optBoolean("AgreeTermsOfService"));
                    profile.setBusinessPhone(params.optString("BusinessPhone"));
                    profile.setCity(params.optString("CityName"));
                    profile.setFaxPhone(params.optString("FaxPhone"));
                    profile.setFirstName(params.optString("FirstName"));
                    profile.setIamHomeOwner(params.optBoolean("IamHomeOwner"));
                    profile.setLastName(params.optString("LastName"));
                    profile.setPhone(params.optString("MobilePhone"));
                    profile.setBusinessPhone(params.optString("BusinessPhone"));

                    // Fall back to the business phone when no mobile phone is set
                    if (TextUtils.isEmpty(profile.getPhone())) {
                        profile.setPhone(profile.getBusinessPhone());
                    }

                    profile.setAddressLine1(params.optString("StreetName"));
                    profile.setAddressLine2(params.optString("Street2Name"));
                    profile.setCountryCode(params.optString("CountryCode"));
                    profile.setCountryName(params.optString("CountryName"));
                    profile.setState(params.optString("RegionCode"));
                    profile.setCounty(params.optString("RegionName"));
                    profile.setPostalCode(params.optString("StreetPostalCode"));
                    // The server sends this flag as a number; only exactly 1 becomes true, so 0, a
                    // missing key or 2 all give false.
                    profile.setRequestAccountLinkInfo(params.optInt("RequestAccountLinkInfo", 0) == 1);
                    // Encodes daylight saving into the id, e.g. TimeZoneId 7 with
                    // UseDaylightSavings true becomes "7#DST"; updateUserProfile strips that
                    // suffix back off before sending.
                    profile.setTimeZoneId(
                            params.optBoolean("UseDaylightSavings", false) ?
                                    params.optString("TimeZoneId") + "#DST" :
                                    params.optString("TimeZoneId")
                    );
                    // The daylight-saving flag is also kept on its own, separate from the suffix
                    // added to the time zone id.
                    profile.setUseDaylightSavingsTime(params.optBoolean("UseDaylightSavings"));
                    profile.setBrandId(params.optInt("BrandId"));
                    profile.setMailingListOptIn(params.optBoolean("MailingListOptIn"));
                }

                if (listener != null) {
                    listener.onGetUserProfileComplete(resp, profile);
                }
            }
        });

        client.onRequest(req);
    }

    /**
     * Command the cloud to update the user profile
     *
     * @param profile  The profile to send.
     * @param listener Callback for request completed.
     */
    public void updateUserProfile(final RuleDetails profile, final ProfileUpdateListener listener) {
        AppLogger.debug(this, "updateUserProfile");
        HttpRequest req = new HttpRequest("PUT", "PutUser", "api/v4/User", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final ApiResponse resp) {
                if (listener != null) {
                    listener.onUpdateUserProfileComplete(resp);
                }
            }
        });

        // A JSONException stops filling fields at that point, but the request below is still sent
        // with whatever was put so far.
        JSONObject params = new JSONObject();
        try {
            params.put("FirstName", profile.getFirstName());
            params.put("LastName", profile.getLastName());
            params.put("BusinessPhone", profile.getBusinessPhone());
            params.put("MobilePhone", profile.getPhone());
            params.put("FaxPhone", profile.getFaxPhone());
            params.put("StreetName", profile.getAddressLine1());
            params.put("Street2Name", profile.getAddressLine2());

            params.put("CityName", profile.getCity());
            params.put("IamHomeOwner", profile.isIamHomeOwner());
            params.put("StreetPostalCode", profile.getPostalCode());
            params.put("CountryName", profile.getCountryName());
            params.put("RegionName", profile.getCounty());
            params.put("RequestAccountLinkInfo", profile.isRequestAccountLinkInfo() ? 1 : 0);
            // Leaves the key out when the value is null or the literal text "null", so that text
            // is never sent as a code; RegionCode below follows the same rule.
            if (profile.getCountryCode() != null && !profile.getCountryCode().equals("null")) {
                params.put("CountryCode", profile.getCountryCode());
            }
            if (profile.getState() != null && !profile.getState().equals("null")) {
                params.put("RegionCode", profile.getState());
            }

            // separate time zone and daylight savings info
            final String timeZone = profile.getTimeZoneId();
            // Expects a non-null id in the form written by getUserProfile: "7#DST" sends
            // UseDaylightSavings true and TimeZoneId 7 as a number, while a plain "7" is sent back
            // as the string "7".
            if (timeZone.contains("#DST")) {

                Pattern p = Pattern.compile("(.*)#DST");
                Matcher m = p.matcher(timeZone);
                // find must succeed before group(1) is read; the contains check above guarantees a
                // match, and the greedy group keeps everything before the last "#DST".
                m.find();
                final String timeZoneId = m.group(1);

                params.put("UseDaylightSavings", true);
                // The prefix must be a decimal integer; Integer.parseInt throws
                // NumberFormatException, which the JSONException catch below does not handle.
                params.put("TimeZoneId", Integer.parseInt(timeZoneId));
            } else {
                params.put("UseDaylightSavings", false);
                params.put("TimeZoneId", profile.getTimeZoneId());
            }

            // MailingListOptIn is sent only when the profile reports isDirty; otherwise the key is
            // left out of the body.
            if (profile.isDirty()) {
                params.put("MailingListOptIn", profile.isMailingListOptIn());
            }

        } catch (JSONException e) {
            AppLogger.log(ERROR, this, Log.getStackTraceString(e));
        }

        // setResponse attaches the JSON object as the request body, as in the other PUT and POST
        // calls.
        req.setResponse(params);

        client.onRequest(req);
    }

    /**
     * Command the cloud to update the language
     *
     * @param langId   The user language key.
     * @param listener Callback for request completed.
     */
    public void updateUserLanguage(final String langId, final LanguageUpdateListener listener) {
        AppLogger.debug(this, String.format("updateUserLanguage: %s", langId));
        HttpRequest req = new HttpRequest("PUT", "PutUserCulture", "api/v4/User", new HttpRequest.ResponseCallback() {

            @Override
            public void onComplete(final ApiResponse resp) {
                if (listener != null) {
                    listener.onUpdateUserLanguageComplete(resp);
                }
            }
        });
        // The culture travels as a query parameter rather than in a JSON body, unlike the profile
        // update.
        req.addParam("CultureCode", langId);

        client.onRequest(req);
    }

    /**
     * Commands the cloud to verify a user registration code.
     *
     * @param userEmail Unique user name.
     * @param userCode  A code the user received from the cloud.
     * @param listener  Callback for request completed.
     */
    public void verifyUser(final String userEmail, final String userCode, final VerifyListener listener) {
        AppLogger.debug(this, String.format("VerifyUser: %s", userEmail));
        HttpRequest req = new HttpRequest("PUT", "register", "api/v4/User", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final ApiResponse resp) {

                if (listener != null) {
                    if (resp.isSuccess()) {
                        // Success reports the email that was passed in, not data from the
                        // response; failure passes only the server error message.
                        listener.onSuccess(userEmail);
                    } else {
                        listener.onFailure(resp.getErrorMessage());
                    }
                }
            }
        });

        JSONObject params = new JSONObject();
        try {
            params.put("Email", userEmail);
            params.put("RegCode", userCode);
            // setResponse is inside the try, so a JSONException sends the request with no body at
            // all.
            req.setResponse(params);
        } catch (JSONException e) {
            AppLogger.log(ERROR, this, Log.getStackTraceString(e));
        }

        client.onRequest(req);
    }

    /**
     * Command the cloud to resend email confirmation activation
     *
     * @param userEmail Unique user name.
     * @param callback  Callback for request completed.
     */
    public void resendEmailConfirmation(final String userEmail, final HttpRequest.ResponseCallback callback) {

        // Response handling is built in createResendEmailRequest, which forwards the raw
        // ApiResponse to the caller's callback.
        HttpRequest req = createResendEmailRequest(callback);

        JSONObject params = new JSONObject();
        try {
            params.put("username", userEmail);
            req.setResponse(params);
        } catch (JSONException e) {
            AppLogger.log(ERROR, this, Log.getStackTraceString(e));
        }

        client.onRequest(req);
    }
    /**
     * Builds the request that asks the cloud to resend the email confirmation
     * @param callback Callback for request completed.
     */
    private HttpRequest createResendEmailRequest(final HttpRequest.ResponseCallback callback) {
        // The lambda defers to dispatchResponse, so a null callback is simply ignored when the
        // response arrives.
        return new HttpRequest("POST", "ResendEmailConfirmation", "api/v4/User", response -> dispatchResponse(callback, response));
    }

    private static void dispatchResponse(final HttpRequest.ResponseCallback callback, final ApiResponse resp) {

        if (callback != null) {
            callback.onComplete(resp);
        }
    }

    /**
     * Command the cloud to change a users password
     *
     * @param password    The new password
     * @param callback    Callback for request completed.
     */
    public void changePassword(final String password, final PasswordCallback callback) {

        AppLogger.debug(this, "ChangePassword");

        // On success the callback receives the new password echoed from the argument, not anything
        // read from the response.
        HttpRequest req = new HttpRequest("PUT", "changepassword", "api/v4/User", response -> dispatchSimpleResult(callback, password, response));

        JSONObject params = new JSONObject();
        try {
            params.put("NewPassword", password);
            req.setResponse(params);
        } catch (JSONException e) {
            AppLogger.log(ERROR, this, Log.getStackTraceString(e));
        }
        client.onRequest(req);
    }

    // ----- Simple default callback handlers --------------------------------------------------------------

    private static void dispatchSimpleResult(final PasswordCallback callback, final String value, final ApiResponse resp) {
        // Success passes back the value the caller supplied; failure passes the return code and
        // then the error message.
        if (callback != null) {
            if (resp.isSuccess()) {
                callback.onSuccess(value);
            } else {
                callback.onFailure(resp.getReturnCode(), resp.getErrorMessage());
            }
        }
    }

    /**
     * Command the cloud to reset the users password
     *
     * @param userEmail Unique user name.
     * @param callback  Callback for request completed.
     */
    public void resetPassword(final String userEmail, final StatusCallback callback) {

        AppLogger.debug(this, String.format("ResetPassword: %s", userEmail));

        // Unlike the other user calls that send data, this is a GET, so the email, brand id and
        // culture travel as query parameters; success echoes the email back through
        // dispatchStatusResult.
        HttpRequest req = new HttpRequest("GET", "resetpassword", "api/v4/User", response -> dispatchStatusResult(callback, userEmail, response));

        req.addParam("Email", userEmail);
        req.addParam("brandid", String.valueOf(2));
        req.addParam("culture", AppUtils.getLanguageCode());

        client.onRequest(req);
    }

    /**
     * Same dispatch as dispatchSimpleResult, for the StatusCallback type.
     */
    private static void dispatchStatusResult(final StatusCallback callback, final String value, final ApiResponse resp) {
        if (callback != null) {
            if (resp.isSuccess()) {
                callback.onSuccess(value);
            } else {
                callback.onFailure(resp.getReturnCode(), resp.getErrorMessage());
            }
        }
    }

    /**
     * Validates a set of user credentials to the cloud.
     *
     * @param userEmail    Unique user name.
     * @param userPassword Users password.
     * @param listener     Callback for request completed.
     */
    public void validateUser(final String userEmail, final String userPassword, final ValidateListener listener) {
        AppLogger.debug(this, "validateUser");
        // The listener gets the raw ApiResponse, so the caller reads the success flag, error code
        // and any body fields itself.
        HttpRequest req = new HttpRequest("POST", "Validate", "api/v4/User", response -> dispatchValidation(listener, response));

        JSONObject params = new JSONObject();
        try {
            params.put("username", userEmail);
            params.put("password", userPassword);
            req.setResponse(params);
        } catch (JSONException e) {
            AppLogger.log(ERROR, this, Log.getStackTraceString(e));
        }

        client.onRequest(req);
    }

    private static void dispatchValidation(final ValidateListener listener, final ApiResponse resp) {
        if (listener != null) {
            listener.onValidated(resp);
        }
    }

    /**
     * Register the device with cloud to receive push notifications.
     *
     * @param pushToken The device token to register.
     * @param listener  Callback for request completed.
     */
    public void registerDevice(final String pushToken, final ChannelsListener listener) {

        // The app UUID names the device record in the path "smartdevices/" plus uuid;
        // unregisterDevice and getDeviceTags build the same path, so all three address the same
        // record.
        final String uuid = AppServices.getPreferences().getOrCreateAppUuid();
        final String resource = "smartdevices/" + uuid;
        final HttpRequest req = new HttpRequest("PUT", resource, "api/v4/User", response -> dispatchRegisterResult(listener, response));

        AppLogger.log(INFO, this, "model " + Build.MODEL);
        AppLogger.log(INFO, this, "uuid " + uuid);

        try {
            final JSONObject params = new JSONObject();
            params.put("Model", Build.MODEL);
            params.put("OSVersion", Build.VERSION.RELEASE);
            params.put("Platform", "Android");
            params.put("AppVersion", "3.123.17.32800");
            params.put("Hub", AppServices.getAzureNotifications().getHub());
            params.put("DeviceToken", pushToken);
            req.setResponse(params);
            // The request is sent inside the try, so if building the body throws, nothing is sent
            // and the listener is never called.
            client.onRequest(req);
        } catch (JSONException e) {
            AppLogger.log(ERROR, this, Log.getStackTraceString(e));
        }
    }

    private static void dispatchRegisterResult(final ChannelsListener listener, final ApiResponse resp) {

        if (listener != null) {
            // Registration returns no channel list, so channels is always null here.
            listener.onComplete(resp.isSuccess(), resp.getErrorMessage(), null);
        }
    }

    /**
     * Delete the device from the cloud to stop push notifications.
     *
     * @param pushToken Unused.
     * @param listener  Callback for request completed.
     */
    public void unregisterDevice(final String pushToken, final ChannelsListener listener) {

        String resource = "smartdevices/" + AppServices.getPreferences().getOrCreateAppUuid();
        // DELETE carries no body, and the push token argument takes no part in the request.
        HttpRequest req = new HttpRequest("DELETE", resource, "api/v4/User", response -> dispatchDeleteResult(listener, response));
        client.onRequest(req);
    }

    private static void dispatchDeleteResult(final ChannelsListener listener, final ApiResponse resp) {

        if (listener != null) {
            listener.onComplete(resp.isSuccess(), resp.getErrorMessage(), null);
        }
    }

    /**
     * Requests the notification channels registered for this device.
     *
     * @param pushToken Unused.
     * @param listener  Callback for request completed.
     */
    public void getDeviceTags(final String pushToken, final ChannelsListener listener) {
        // Appends "/tags" to the same device path used for registration.
        String resource = "smartdevices/" + AppServices.getPreferences().getOrCreateAppUuid() + "/tags";
        HttpRequest req = new HttpRequest("GET", resource, "api/v4/User", response -> dispatchTagsResult(listener, response));
        client.onRequest(req);
    }

    private static void dispatchTagsResult(final ChannelsListener listener, final ApiResponse resp) {
        // Starts empty, so a failed response or a parse error still hands the listener a non-null
        // list.
        List<String> channels = new ArrayList<>();
        if (resp.isSuccess()) {
            try {
                // A missing Channels key leaves the list empty while the status passed on still
                // comes from resp.isSuccess().
                JSONArray jsonChannels = resp.getJson().getJSONArray("Channels");
                for (int i = 0; i < jsonChannels.length(); i++) {
                    // Each entry is cast to String, so the array is expected to hold only strings.
                    channels.add((String) jsonChannels.get(i));
                }
            } catch (JSONException e) {
                AppLogger.log(ERROR, "JSON failed " + Log.getStackTraceString(e));
            }
        }
        if (listener != null) {
            listener.onComplete(resp.isSuccess(), resp.getErrorMessage(), channels);
        }
    }

}
