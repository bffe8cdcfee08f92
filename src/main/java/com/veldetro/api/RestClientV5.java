/*
 * Sends requests to the v5 API, inheriting the verb map, queue setup, addRequest and the HTTPS
 * setup of RestClient, with its own singleton and tag. onRequest targets the host from getApiHost
 * and wraps the raw response text under MyQResponse, which handleResponse passes to deliverRaw
 * without parsing it as JSON. Failures go through handleV5Error, which turns a body with code,
 * description and message into the ReturnCode/ErrorMessage shape with extra fields, or into the
 * generic error object. An expired-token code on an error reply starts an OAuth refresh when the
 * feature flag is on, or a login with stored credentials when it is off, and the request is resent
 * through onRequest.
 */
package com.veldetro.api;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.account.device.LoginManager;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClientV5 extends RestClient implements RequestManager.RequestListener {
    /**
     * Tag added to each v5 request queued here, distinct from the base tag.
     */
    private static final String v5Tag = "h";
    /**
     * A separate singleton field, so this and RestClient.getInstance return different objects,
     * each with its own queue and verb map.
     */
    private static RestClientV5 v5Instance = null;

    public static synchronized RestClientV5 getV5Instance() {
        if (null == v5Instance)
            v5Instance = new RestClientV5();
        return v5Instance;
    }

    /**
     * Same steps as the base error handler plus a token-expiry check on the resulting JSON; any
     * exception is caught and logged, and the request then receives nothing.
     */
    private void handleV5Error(VolleyError error, ApiRequest request) {
        AppLogger.log(AppLogger.LogLevel.ERROR, v5Tag, "HTTP Response: " + error.getMessage());
        try {
            JSONObject json = null;
            if (error != null && error.networkResponse != null) {
                String responseBodyString = new String(error.networkResponse.data, "UTF-8");
                AppLogger.log(AppLogger.LogLevel.ERROR, v5Tag, "Error Response body: " + responseBodyString);
                if (!TextUtils.isEmpty(responseBodyString))
                    json = parseErrorBody(responseBodyString);
            }
            // Covers a missing response, an empty body and any body parseErrorBody cannot read.
            if (json == null)
                json = errorResponse(R.string.NoNetworkError);
            // Only an unexpired code is delivered here; an expired one is handed to the refresh or
            // login path, or delivered when no refresh can start.
            if (!handleSecurityTokenExpired(json, request)) {
                request.deliverJson(json);
            }

        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
    }

    /**
     * Response headers are logged only after delivery or the retry has already been started.
     */
    private void handleErrorResponse(ApiRequest request, VolleyError error) {
        try {
            handleV5Error(error, request);
            if (error != null && error.networkResponse != null && error.networkResponse.headers != null) {
                AppLogger.log(AppLogger.LogLevel.ERROR, this, "Response headers: " + error.networkResponse.headers);
            }
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
    }

    private void handleResponse(ApiRequest request, JSONObject response) {
        if (response == null || response.length() == 0) {
            response = emptySuccessResponse();
        }

        AppLogger.debug(this, Objects.requireNonNull(response).toString());
        // deliverRaw gets the body text stored under MyQResponse, and a missing key gives an empty
        // string; success replies get no token-expiry check.
        request.deliverRaw(response.optString("MyQResponse"));
    }

    /**
     * Same flow as the base login-and-retry, repeated because that one is private; the resend goes
     * through this class's onRequest.
     */
    private void loginAndRetry(final ApiRequest request) {
        AppPreferences prefs = AppServices.getPreferences();
        String userName = prefs.getUsername();
        String passwordHash = prefs.getPassword();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passwordHash)) {
            AppLogger.debug(this, "Showing login due to empty username or password.");
            AppServices.getApplication().openLogin();
            request.deliverJson(errorResponse(R.string.NoNetworkError));
            return;
        }
        LoginManager loginManager = new LoginManager();
        loginManager.beginLogin(userName, passwordHash, new LoginManager.LoginListener() {
            @Override
            public void onLoginComplete(HttpRequest.ApiResponse response, String username, String token) {
                if (response.isSuccess()) {
                    AppLogger.debug(this, "Login success");
                    onRequest(request);
                } else {
                    AppLogger.log(AppLogger.LogLevel.ERROR, "Login failed");
                    AppServices.getServerConfig().setSecurityToken("");
                    request.deliverJson(errorResponse(R.string.NoNetworkError));
                }
            }
        });
    }

    /**
     * The request is retried only when a refresh can start; otherwise this method leaves it to
     * the caller.
     */
    private void handleAccessTokenExpired(final ApiRequest request) {
        // Nothing is started when no refresh is possible. Otherwise startRefresh runs before
        // refreshAccessToken, and the callback resends the request.
        if(AppServices.getLoginManager().canRefresh()) {
            AppServices.getLoginManager().startRefresh();
            AppServices.getLoginManager().refreshAccessToken(() -> retryAfterTokenRefresh(request));
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "Access Token expired!");
        }
    }

    /**
     * Shape of a successful reply, used for empty bodies; if building fails it returns null, which
     * the callers' requireNonNull turns into NullPointerException.
     */
    private JSONObject emptySuccessResponse() {
        JSONObject json = new JSONObject();
        try {
            json.put("ReturnCode", "0");
            json.put("ErrorMessage", "");
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
            json = null;
        }
        return json;
    }

    private void retryAfterTokenRefresh(ApiRequest request) {
        AppLogger.debug(this, "Access Token refreshed");
        // The resend is queued before finishRefresh, closing the startRefresh made in
        // handleAccessTokenExpired.
        onRequest(request);
        AppServices.getLoginManager().finishRefresh();
    }

    @Override
    protected JSONObject errorResponse(int stringId) {
        final String returnCode = "-9990";
        JSONObject json = new JSONObject();
        try {
            json.put("ReturnCode", returnCode);
            json.put("description", AppServices.getApplication().getString(R.string.GenericErrorTitle));
            json.put("ErrorMessage", AppServices.getApplication().getString(stringId));
        } catch (JSONException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        } catch (Throwable e) {
            // Any other failure still yields the response built so far
        }
        return json;
    }

    @Override
    public void onRequest(final ApiRequest request) {
        // The API host, not an endpoint, is passed to buildUrl.
        String url = request.buildUrl(getApiHost());
        AppLogger.info(this, "REST v5 Request URL: " + url);
        JsonObjectRequest req = new JsonObjectRequest(getMethodCode(request.getMethod()), url, getRequestBody(request),
                response -> handleResponse(request, response), error -> handleErrorResponse(request, error)) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                request.setHeaders(response.headers);
                try {
                    // Uses the charset from the Content-Type header, or UTF-8 when none is given.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    if (TextUtils.isEmpty(json)) {
                        json = Objects.requireNonNull(emptySuccessResponse()).toString();
                    }
                    // The text is not parsed here; wrapping it lets any body, JSON or not, reach
                    // handleResponse, e.g. a body [1,2] arrives as {"MyQResponse":"[1,2]"}.
                    JSONObject rsp = new JSONObject();
                    rsp.put("MyQResponse", json);
                    return Response.success(rsp, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Volley passes a ParseError to the error listener; it carries no
                    // networkResponse, so handleV5Error falls back to the generic error.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                return request.getHeaders();
            }
        };
        // No retries, so each request is one attempt of up to 30 s.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        addRequest(req, v5Tag);
    }

    @Override
    protected boolean handleSecurityTokenExpired(JSONObject response, final ApiRequest request) {
        String returnCode = "0";
        try {
            // A missing ReturnCode defaults to "0", then checked like any other code.
            returnCode = response.optString("ReturnCode", returnCode);
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
        // This returns false when the OAuth refresh cannot start, so the error is delivered in
        // that case.
        boolean retry = AppServices.getServerConfig().isSecurityTokenExpired(returnCode);
        // Three outcomes when expired: flag on and refresh possible starts a refresh and returns
        // true; flag on without refresh returns false; flag off starts a login and returns true.
        if (retry) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "Security Token expired!");
            if (FeatureFlags.getInstance().isP30xOauthEnabled()) {
                if (AppServices.getLoginManager().canRefresh())
                    handleAccessTokenExpired(request);
                else
                    retry = false;
            } else
                loginAndRetry(request);
        }
        return retry;
    }

    @Override
    public JSONObject getRequestBody(ApiRequest request) {
        // Same as the base version: null when there is no body or when getBody throws.
        JSONObject requestBody = null;
        if (request.hasBody()) {
            try {
                requestBody = request.getBody();
                AppLogger.debug(this, "Request Body: " + requestBody);
            } catch (JSONException je) {
                AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(je));
            }
        }
        return requestBody;
    }

    @Override
    protected JSONObject parseErrorBody(String body) {
        JSONObject json = new JSONObject();
        try {
            JSONObject responseBodyJson = new JSONObject(body);

            // E.g. code "400.205" with description "Bad gateway" gives HTTP_Code "400", MyQ_Code
            // "205" and ErrorMessage "Bad gateway (205)"; substring(4) skips the separator at
            // index 3.
            String combinedErrorCode = responseBodyJson.getString("code");
            // A code shorter than four characters makes substring throw, which the catch below
            // turns into a null result.
            String httpCode = combinedErrorCode.substring(0, 3);
            String v5ErrorCode = combinedErrorCode.substring(4);

            String description = responseBodyJson.getString("description");
            String errorMessage;
            // A description that already contains the code is used unchanged.
            if (description.contains(v5ErrorCode)) {
                errorMessage = description;
            } else {
                errorMessage = String.format("%s (%s)", description, v5ErrorCode);
            }

            json.put("ReturnCode", combinedErrorCode);
            json.put("HTTP_Code", httpCode);
            json.put("MyQ_Code", v5ErrorCode);
            // The output description takes the body's message, while ErrorMessage comes from the
            // body's description.
            json.put("description", responseBodyJson.getString("message"));
            json.put("ErrorMessage", errorMessage);
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
            json = null;
        }
        return json;
    }

    /**
     * @return the API host matching the configured environment host
     */
    public String getApiHost() {
        // With the flag on, a configured host containing one of the three names is mapped; any
        // other host falls through to the return below.
        if (FeatureFlags.getInstance().isP30xOauthEnabled()) {
            if (AppConfig.ENVIRONMENT.getHost().contains("myqexternaldev.myqdevice.com")) {
                return "api-secure-dev.myqops.com";
            } else if (AppConfig.ENVIRONMENT.getHost().contains("myqexternal-pp.myqdevice.com")) {
                return "api-secure-pp.myqops.com";
            } else if (AppConfig.ENVIRONMENT.getHost().contains("myqexternal.myqdevice.com")) {
                return "api-secure-prod.myqops.com";
            }
        } else {
            // With the flag off, only an exact host match is mapped; unmatched hosts fall through.
            switch (AppConfig.ENVIRONMENT.getHost()) {
                case "myqexternaldev.myqdevice.com":
                    return "api-dev.myqdevice.com";
                case "myqexternal-pp.myqdevice.com":
                    return "api-pp.myqdevice.com";
                case "myqexternal.myqdevice.com":
                    return "api.myqdevice.com";
                case "myqexternal-oak.myqdevice.com":
                    return "api-oak.myqdevice.com";
                case "myqexternal-tuc.myqdevice.com":
                    return "api-tuc.myqdevice.com";
                case "apiv4-pp.myqops.com":
                    return "api-pp.myqops.com";
                case "apiv4.myqops.com":
                    return "api.myqops.com";
                case "apiv4.myq-cloud.com":
                    return "api.myq-cloud.com";
                case "apiv4-east.myq-cloud.com":
                    return "api-east.myq-cloud.com";
                case "apiv4-west.myq-cloud.com":
                    return "api-west.myq-cloud.com";
            }
        }
        // Any host not mapped above is used as the API host unchanged.
        return AppConfig.ENVIRONMENT.getHost();
    }
}
