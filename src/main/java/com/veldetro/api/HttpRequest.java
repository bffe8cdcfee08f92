/*
 * Describes one request to the server and turns its reply into an ApiResponse for a
 * ResponseCallback. The constructor records the host, the scheme, the security token and the
 * access token. addParam collects query parameters, which buildUrl appends, and getHeaders builds
 * a fresh header map on every call. The client must call setHeaders before deliverRaw or
 * deliverJson, because delivery reads the MyQ-UserFeatures header from the stored map. ApiResponse
 * answers its success and error checks either from a JSON body or, for thrown errors and
 * NetworkResponse results, from a ResponseStatus that parses the error body's dotted code.
 */
package com.veldetro.api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.logging.AppLogger;
import com.veldetro.api.network.NetworkResponse;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.network.NetworkHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest implements ApiRequest {

    /**
     * Holds the last object passed to deliverJson. It is separate from response, which is what
     * hasBody and getBody report.
     */
    private JSONObject jsonBody;
    private final ResponseCallback callback;
    /**
     * Holds the reply headers stored by setHeaders. They are read only to pick out
     * MyQ-UserFeatures for the ApiResponse.
     */
    private Map<String, String> headers;
    /**
     * Set only through setResponse. A request that never gets one has hasBody false and getBody
     * null.
     */
    private JSONObject response;
    /**
     * Keeps insertion order, so query parameters reach the builder in the order their names were
     * first added. Adding a name again replaces its value but keeps its place.
     */
    private final LinkedHashMap<String, String> extraParams;
    /**
     * Set by the first addParam and never cleared.
     */
    private boolean hasExtraParams = false;
    private final String endpoint;
    private final String appId;
    private final String service;
    /**
     * Re-read from the server config in buildUrl and getHeaders, so the SecurityToken header
     * carries the value current when the headers are built.
     */
    private String token;
    private String host;
    private String scheme;
    /**
     * Fixed at construction, unlike token, so the Bearer header always carries the access token
     * from when this request was created.
     */
    private final String authToken;

    public HttpRequest(String endpoint, String appId, String service, ResponseCallback callback) {
        this.endpoint = endpoint;
        this.appId = appId;
        this.service = service;
        this.callback = callback;
        this.extraParams = new LinkedHashMap<>();
        this.host = AppConfig.BuildFlags.getHost();
        // The scheme goes into the URL in buildUrl. The host is only what getEndpoint returns.
        scheme = AppConfig.ENVIRONMENT.isSecure() ? "https" : "http";
        token = AppServices.getServerConfig().getSecurityToken();
        authToken = AppServices.getLoginManager().getAccessToken();
    }

    private void applyParams(UrlBuilder range) {
        for (Map.Entry<String, String> param : extraParams.entrySet()) {
            range.addQueryParam(param.getKey(), param.getValue());
        }
    }

    private boolean hasExtraParams() {
        return hasExtraParams;
    }

    @Override
    public void deliverRaw(String data) {
        // Stays empty only when no headers were stored. A stored map that lacks MyQ-UserFeatures
        // yields null instead.
        String features = "";
        if (headers != null) {
            features = headers.get("MyQ-UserFeatures");
        }

        // Without a callback the body is never turned into an ApiResponse.
        if (callback != null) {
            callback.onComplete(new ApiResponse(data, features));
        }
    }

    public void addParam(String name, String value) {
        extraParams.put(name, value);
        hasExtraParams = true;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void deliverJson(JSONObject jsonObject) {
        // The delivered object is kept in jsonBody, not in response, so hasBody and getBody are
        // unaffected.
        jsonBody = jsonObject;
        String features = "";
        if (headers != null) {
            features = headers.get("MyQ-UserFeatures");
        }

        if (callback != null) {
            callback.onComplete(new ApiResponse(jsonBody, features));
        }
    }

    @Override
    public boolean hasBody() {
        return response != null;
    }

    @Override
    public String getEndpoint() {
        // Returns the host, not the endpoint. The endpoint is what getMethod returns.
        return host;
    }

    @Override
    public String buildUrl(String endpoint) {
        UrlBuilder builder = new UrlBuilder();
        // The endpoint argument, not the field, is the one placed in the URL, together with
        // scheme, service and appId.
        builder.setEndpoint(scheme, endpoint, service, appId);

        token = AppServices.getServerConfig().getSecurityToken();

        if (hasExtraParams()) {
            // Parameters are added after the endpoint, in insertion order. For example,
            // addParam("a","1") then addParam("b","2") adds a before b.
            applyParams(builder);
        }

        String url = builder.toUrl();
        // Every call hands the finished URL to NetworkHelper's bindForSsid before returning it.
        NetworkHelper.getInstance().bindForSsid(url);
        return url;
    }

    public void setResponse(JSONObject jsonObject) {
        response = jsonObject;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is made on each call, so changes a caller makes to it never reach later
        // requests.
        Map<String, String> headers = new HashMap<>();
        token = AppServices.getServerConfig().getSecurityToken();
        headers.put("User-Agent", Build.MODEL + "/" + "Android " + Build.VERSION.RELEASE);
        headers.put("Accept", "application/json");
        headers.put("MyQApplicationId", AppConfig.BuildFlags.getMyQApplicationId());
        FeatureFlags featureFlags = FeatureFlags.getInstance();
        String securityHeaderName;
        String securityHeaderValue;
        // The flag is read on every call, so toggling it changes the header of requests built
        // afterwards. When it is on, the freshly read token above is not sent at all.
        if (featureFlags.isP30xOauthEnabled()) {
            securityHeaderName = "Authorization";
            securityHeaderValue = "Bearer " + authToken;
        } else {
            securityHeaderName = "SecurityToken";
            securityHeaderValue = token;
        }
        headers.put(securityHeaderName, securityHeaderValue);
        headers.put("Culture", AppUtils.getLanguageCode());
        headers.put("BrandId", String.valueOf(2));
        headers.put("ApiVersion", "4.1");
        headers.put("App-Version", "3.123.17.32800");

        return headers;
    }

    @Override
    public String getMethod() {
        return endpoint;
    }

    @Override
    public JSONObject getBody() {
        return response;
    }

    /**
     * Receives one ApiResponse for each deliverRaw or deliverJson call, and only when a callback
     * was supplied.
     */
    public interface ResponseCallback {
        void onComplete(ApiResponse response);
    }

    /**
     * The outcome of a request. When built from a Throwable or a NetworkResponse, hasStatus is set and
     * every check is answered from a ResponseStatus. When built from a body, checks are answered
     * from the JSON fields, with ReturnCode and MyQ_Code defaulting to "0" when absent.
     */
    public static class ApiResponse {
        private ResponseStatus status;
        private JSONObject json;
        private String rawBody;
        /**
         * Chooses the source for every check: the ResponseStatus when true, the JSON body when
         * false.
         */
        private boolean hasStatus = false;
        private final String userFeatures;
        private String securityToken;
        private String tokenFromStatus;

        public ApiResponse(String string, String features) {
            rawBody = string.trim();
            userFeatures = features;

            // Only bodies starting with '{' are parsed. Anything else leaves json null, so
            // getReturnCode returns "" and isSuccess reports true. JSON that fails to parse is
            // reported as a generic error.
            if (!rawBody.isEmpty() && rawBody.charAt(0) == '{') {
                try{
                    // The untrimmed string is what gets parsed. The trimmed copy only decides
                    // whether to try.
                    JSONObject json = new JSONObject(string);
                    this.json = json;
                } catch (JSONException e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, "Response failed" + Log.getStackTraceString(e));
                    this.json = new JSONObject(Collections.singletonMap("ReturnCode", "-9990"));
                }
            }

        }

        /**
         * A null json is accepted. The checks then see an empty return code, and isSuccess reports
         * true.
         */
        public ApiResponse(JSONObject json, String features) {
            this.json = json;
            userFeatures = features;
        }

        public ApiResponse(Throwable t) {
            hasStatus = true;
            // A failure without a message still fails (an empty body is the generic failure).
            status = new ResponseStatus(t.getMessage() != null ? t.getMessage() : "", null);
            userFeatures = status.getFeatures();
            // ResponseStatus never sets errorDetails beyond its empty default, so securityToken
            // starts empty until setSecurityToken is called.
            securityToken = status.getErrorDetails();
        }

        public <T> ApiResponse(NetworkResponse<T> result) {
            hasStatus = true;
            // A null error body means success (code "0"). Multiple MyQ-UserFeatures header values
            // are joined with commas.
            status = new ResponseStatus(result.getErrorBody(), result.getHeaders());
            userFeatures = status.getFeatures();
            securityToken = status.getErrorDetails();
        }

        private boolean isSessionRedirect() {
            // This is a substring test, so any code containing 302 counts, for example "302.100".
            return hasStatus? status.hasCode302() : getReturnCode().contains("302");
        }

        public final String getErrorMessage() {
            return hasStatus?
                    status.getDescription() :
                    json != null? json.optString("ErrorMessage") : "";
        }

        public void setTokenFromStatus(String status) {
            tokenFromStatus = status;
        }

        public void setSecurityToken(String token) {
            securityToken = token;
        }

        /**
         * For example, {"ReturnCode":"0"} and a body without ReturnCode both succeed, while
         * {"ReturnCode":"-9990"} fails.
         */
        public boolean isSuccess() {
            return hasStatus?
                    status.isSuccess() : TextUtils.isEmpty(getReturnCode()) ||
                    "0".contentEquals(getReturnCode());
        }

        public boolean isGenericError() {
            // The pattern has no special characters, so it matches the exact string -9990 only.
            return hasStatus?
                    status.isGenericFailure() : getReturnCode().matches("-9990");
        }

        public boolean isServerError() {
            return hasStatus? status.hasCode500() : getReturnCode().contains("500");
        }

        public final String getReturnCode() {
            // With a status, this is the full dotted code such as "401.209". With a body, it is
            // ReturnCode, defaulting to "0", or "" when json is null.
            return hasStatus?
                    status.getCode() :
                    json != null?
                            json.optString("ReturnCode", "0") : "";
        }

        public final String getMyqCode() {
            // With a status, this is the part after the separator, for example "209" for
            // "401.209".
            return hasStatus?
                    status.getSuffix() :
                    json != null?
                            json.optString("MyQ_Code", "0") : "";
        }

        public final String getToken() {
            // With a status, this returns only what setTokenFromStatus stored, which is null until
            // it is called.
            return hasStatus? tokenFromStatus : json != null? json.optString("SecurityToken", "") : "";
        }

        public final boolean isAuthError401() {
            // An exact comparison that applies to both sources, so "401.209" matches but "401"
            // alone does not.
            return getReturnCode().equals("401.209");
        }

        public JSONObject getJson() {
            return json;
        }

        public String getUserFeatures() {
            return userFeatures;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public boolean isFailure() {
            // This is not the opposite of isSuccess. The code "401.209" is neither a success nor a
            // failure.
            return isGenericError() || isServerError() || isSessionRedirect();
        }

        public boolean hasCode310() {
            // A substring test on either source, like the 302 and 500 checks.
            return hasStatus? status.hasCode310() : getReturnCode().contains("310");
        }
    }

    /**
     * Parses an error body holding code, description and message. Every field starts as an empty
     * string, and only parse or reset changes the code.
     */
    public static class ResponseStatus {
        private String code;
        private String prefix;
        private String suffix;
        private String description;
        private String message;
        private String errorDetails;
        private String features;

        ResponseStatus(String body, Map<String, List<String>> headers) {
            code = "";
            prefix = "";
            suffix = "";
            description = "";
            errorDetails = "";
            message = "";
            features = "";

            if (headers != null) {
                List<String> headerFeatures = headers.get("MyQ-UserFeatures");
                StringBuilder builder = new StringBuilder();
                if (headerFeatures != null) {
                    // Joins the values with commas and no trailing separator, for example
                    // ["a","b"] becomes "a,b".
                    for (int i = 0; i < headerFeatures.size(); i++) {
                        builder.append(headerFeatures.get(i));
                        if (i != headerFeatures.size() - 1) {
                            builder.append(",");
                        }
                    }
                }
                features = builder.toString();
            }


            if (body != null) {
                parse(body);
            } else {
                // Only a missing body counts as success (a successful reply has no error body),
                // because code "0" passes isSuccess. An empty error body fails to parse and is
                // the generic failure.
                reset();
            }

        }

        private void parse(String body) {
            try {
                JSONObject json = new JSONObject(body);
                code = json.getString("code");
                // The code "401.209" gives prefix "401" and suffix "209". A code shorter than four
                // characters throws and lands in the catch.
                prefix = code.substring(0, 3);
                suffix = code.substring(4);
                String d = json.getString("description");
                // The suffix is appended only when the description lacks it. "Not allowed" with
                // suffix "209" becomes "Not allowed (209)".
                if (d.contains(suffix)) {
                    description = d;
                } else {
                    description = String.format("%s (%s)", d, suffix);
                }
                message = json.getString("message");
            } catch (Exception e) {
                code = "-9990";
                message = AppServices.getApplication().getString(R.string.GenericErrorTitle);
                description = AppServices.getApplication().getString(R.string.NoNetworkError);
            }
        }

        private void reset() {
            code = "0";
            description = "";
        }

        public String getDescription() {
            return description;
        }

        public boolean isSuccess() {
            return TextUtils.isEmpty(code) || "0".contentEquals(code);
        }

        public boolean isGenericFailure() {
            return code.matches("-9990");
        }

        public boolean hasCode500() {
            return code.contains("500");
        }

        public final String getSuffix() {
            return suffix;
        }

        public String getFeatures() {
            return features;
        }

        public String getErrorDetails() {
            return errorDetails;
        }

        public boolean hasCode302() {
            return code.contains("302");
        }

        public boolean hasCode310() {
            return code.contains("310");
        }

        public String getCode() {
            return code;
        }
    }
}
