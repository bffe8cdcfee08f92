/*
 * Sends ApiRequest objects as Volley JSON requests and routes each result back to the request
 * through deliverJson. onRequest builds a JsonObjectRequest whose success path runs handleResponse
 * and whose failure path runs handleErrorResponse, which parses the error body or falls back to a
 * generic error object. When the server config reports an expired token, the success path
 * withholds delivery, logs in with the stored credentials and calls onRequest again, so the
 * request receives its answer from the resend. Construction maps HTTP verbs to Volley codes and,
 * outside secure environments, replaces the process-wide HTTPS defaults. The queue is built lazily
 * on first send with its own TLS socket factory.
 */
package com.veldetro.api;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.veldetro.account.device.LoginManager;
import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements communication with the REST web service
 */
public class RestClient implements RequestManager.RequestListener {
    /**
     * Volley tag for every request this class queues itself; onReset cancels by this tag.
     */
    protected static final String tag = "g";
    private static RestClient instance = null;
    /**
     * Read once at class load, before any constructor can replace the process default, so
     * allowAllHostnames calls the platform verifier and not itself.
     */
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Filled in each constructor; the values equal Volley's Request.Method codes for the same
     * verbs.
     */
    private final HashMap<String, Integer> methodCodes = new HashMap<>();
    private RequestQueue requestQueue;

    /**
     * Protected so RestClientV5 can subclass it; every construction, including a subclass's,
     * rebuilds the verb map and, in a non-secure environment, reinstalls the HTTPS defaults.
     */
    protected RestClient() {
        this.methodCodes.put("GET", 0);
        this.methodCodes.put("POST", 1);
        this.methodCodes.put("PUT", 2);
        this.methodCodes.put("DELETE", 3);
        if(!AppConfig.ENVIRONMENT.isSecure()){
            trustAllCertificates();
        }
    }

    /**
     * Get an instance of the singleton REST client
     *
     * @return the {@link RestClient} instance
     */
    public static synchronized RestClient getInstance() {
        // Synchronized, so concurrent first calls still create only one instance.
        if (null == instance)
            instance = new RestClient();
        return instance;
    }

    /**
     * Get the associated Volly code for an HTTP method
     *
     * @param method one of GET, POST, PUT, or DELETE
     * @return the method code specified by the Volly library
     */
    protected int getMethodCode(String method) {
        // Only the four upper-case verbs are keys; any other string gets null from the map, and
        // unboxing it throws NullPointerException.
        return this.methodCodes.get(method);
    }

    /**
     * Create a JSON error response when we fail to create a request
     *
     * @param stringId the id of the error message string
     * @return a JSON object representing a failed response
     */
    protected JSONObject errorResponse(int stringId) {
        // Used when no usable server reply exists, mimicking the server's ReturnCode/ErrorMessage
        // shape. If a put or the string lookup throws, the object is still returned with whatever
        // fields were set before the failure.
        final String returnCode = "-9990";
        JSONObject json = new JSONObject();
        try {
            json.put("ReturnCode", returnCode);
            json.put("ErrorMessage", AppServices.getApplication().getString(stringId));
        } catch (JSONException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        } catch (Throwable e) {
            // Any other failure still yields the response built so far
        }
        return json;
    }

    /**
     * Wrapper for adding a request to the queue
     *
     * @param req    the request to be added to the queue
     * @param tagStr the debug tag for logging the request
     */
    public <T> void addRequest(Request<T> req, String tagStr) {
        // This tag is what onReset later matches when cancelling.
        req.setTag(tagStr);
        // Add the request to the RequestQueue.
        getRequestQueue().add(req);
    }

    /**
     * @return the default {@link RequestQueue}
     */
    private RequestQueue getRequestQueue() {

        // HurlStack gets no URL rewriter and the factory from createTlsSocketFactory, so this
        // queue's HTTPS connections use that factory rather than the process default.
        if (this.requestQueue == null) {
            HurlStack builder = new HurlStack(null, createTlsSocketFactory());
            this.requestQueue = Volley.newRequestQueue(AppServices.getApplication().getApplicationContext(), builder);
        }
        return this.requestQueue;
    }

    @Override
    public void onRequest(final ApiRequest request) {
        // The request builds its own full URL from its own endpoint.
        String url = request.buildUrl(request.getEndpoint());
        AppLogger.info(this, "REST Request URL: " + url);
        // A null body from getRequestBody sends the request with no body.
        JsonObjectRequest req = new JsonObjectRequest(getMethodCode(request.getMethod()), url, getRequestBody(request),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(request, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorResponse(request, error);
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Volley parses the response before calling the listener, so the request holds the
                // response headers before deliverJson runs.
                request.setHeaders(response.headers);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                // A new JsonObjectRequest is built on each onRequest call, so a resend after login
                // asks the request for its headers again.
                return request.getHeaders();
            }
        };
        // 30 s first timeout and one retry; with a backoff multiplier of 1 Volley doubles the
        // timeout, so the retry may wait up to 60 s.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        addRequest(req, tag);
    }

    private void handleErrorResponse(ApiRequest request, VolleyError error) {
        AppLogger.log(AppLogger.LogLevel.ERROR, tag, "HTTP Response: " + error.getMessage());
        try {
            JSONObject json = null;
            // Only errors carrying an HTTP response have a body; timeouts and connection failures
            // go straight to the fallback below.
            if (error != null && error.networkResponse != null) {
                String responseBodyString = new String(error.networkResponse.data, "UTF-8");
                AppLogger.log(AppLogger.LogLevel.ERROR, tag, "Error Response body: " + responseBodyString);
                if(!TextUtils.isEmpty(responseBodyString))
                    json = parseErrorBody(responseBodyString);
            }
            // Also covers bodies that are empty, not JSON, or missing either field, for which
            // parseErrorBody yields null.
            if (json == null) {
                json = errorResponse(R.string.NoNetworkError);
            }
            // Error replies are delivered directly; token expiry is checked only on the success
            // path.
            request.deliverJson(json);
        } catch (UnsupportedEncodingException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
    }

    private void handleResponse(ApiRequest request, JSONObject response) {
        // An empty success body becomes the generic error, so the request never receives an empty
        // object.
        if (response == null || response.length() == 0) {
            response = errorResponse(R.string.NoNetworkError);
        }

        AppLogger.debug(this, response.toString());

        try {
            // An expired code is not delivered now; the request is reissued after login, or gets an
            // error response if login cannot be completed.
            if (!handleSecurityTokenExpired(response, request)) {
                // The delivered object is a fresh parse of the response text, not the instance
                // Volley produced.
                JSONObject json = new JSONObject(response.toString());
                request.deliverJson(json);
            }
        } catch (JSONException je) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(je));
        }
    }

    protected boolean handleSecurityTokenExpired(JSONObject response, ApiRequest request) {
        // A missing ReturnCode defaults to "0", which is then checked like any other code.
        String returnCode = "0";
        try {
            returnCode = response.optString("ReturnCode", returnCode);
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
        if (AppServices.getServerConfig().isSecurityTokenExpired(returnCode)) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "Security Token expired!");
            loginAndRetry(request);
            // True tells the caller not to deliver, because loginAndRetry now owns delivery for
            // this request.
            return true;
        }
        return false;
    }

    /**
     * Logs in with the stored username and password hash and, on success, resends through
     * onRequest, which a subclass may override.
     */
    private void loginAndRetry(final ApiRequest request) {
        AppPreferences prefs = AppServices.getPreferences();
        String userName = prefs.getUsername();
        String passwordHash = prefs.getPassword();
        // Without stored credentials the login screen is shown, and this request receives an
        // error response.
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
                    // A failed login clears the security token, and the pending request receives
                    // an error response.
                    AppServices.getServerConfig().setSecurityToken("");
                    request.deliverJson(errorResponse(R.string.NoNetworkError));
                }
            }
        });
    }

    /**
     * Returns null both when the request has no body and when getBody throws JSONException; in the
     * latter case the failure is only logged and the request goes out without a body.
     */
    public JSONObject getRequestBody(ApiRequest request) {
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

    /**
     * Both fields must be present as strings and only they are copied; a body that is not JSON or
     * lacks either field gives null, and the caller then falls back to errorResponse.
     */
    protected JSONObject parseErrorBody(String body) {
        JSONObject json = new JSONObject();
        try {
            JSONObject responseBodyJson = new JSONObject(body);
            String returnCode = responseBodyJson.getString("ReturnCode");
            String errorMessage = responseBodyJson.getString("ErrorMessage");
            json.put("ReturnCode", returnCode);
            json.put("ErrorMessage", errorMessage);
        } catch (JSONException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
            json = null;
        }
        return json;
    }

    @Override
    public void onReset() {
        // Before the first request there is no queue and nothing to cancel; only requests tagged
        // with tag are cancelled.
        if (this.requestQueue != null) {
            this.requestQueue.cancelAll(tag);
        }
    }

    @SuppressLint({"TrustAllX509TrustManager", "BadHostnameVerifier"})
    private void trustAllCertificates() {
        // Any exception is swallowed, leaving the defaults not yet replaced unchanged, and
        // construction continues.
        try {
            // Create trust managers that validate certificate chains against the platform key store
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            tmf.init((KeyStore) null);
            TrustManager[] trustAllCerts = tmf.getTrustManagers();

            // Install the trust managers
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            // Hostname checks delegate to the verifier captured when the class loaded.
            HttpsURLConnection.setDefaultHostnameVerifier((s, sslSession) -> allowAllHostnames(s, sslSession));
        } catch (Exception e) {
            // No-op

        }
    }

    private static boolean allowAllHostnames(String hostname, SSLSession session) {
        // Returns exactly what the platform's original verifier decides for this host and session.
        return platformHostnameVerifier.verify(hostname, session);
    }

    private SSLSocketFactory createTlsSocketFactory() {
        // PinnedTrustManager is the only trust manager in this context.
        TrustManager[] trustAllCerts = new TrustManager[]{
                new PinnedTrustManager()
        };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom select the provider defaults.
            sc.init(null, trustAllCerts, null);
            return sc.getSocketFactory();
        } catch (GeneralSecurityException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "TLS failed" + Log.getStackTraceString(e));
        }
        // On failure null reaches HurlStack as the socket factory.
        return null;
    }
}
