/*
 * Acts as an OkHttp Authenticator: when a response demands authentication, it reads the error code
 * from the JSON body, obtains a fresh token and returns a copy of the request carrying it, or null
 * to give up. An unvalidated config with the V5 code logs in again with the stored username and
 * password through the garage service. A validated config with the OAuth code waits for the
 * credentials provider to report a new token. A CountDownLatch blocks the calling thread until the
 * chosen path finishes, and the new token is also written into the shared ClientConfig.
 */
package com.veldetro.api.client2;

import android.text.TextUtils;
import android.util.Log;

import com.veldetro.api.model.SecurityToken;
import com.veldetro.api.network.AuthInterceptor;
import com.veldetro.api.network.NetworkResponse;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to update security tokens automatically whenever a request fails because its token is expired.
 */
public class TokenAuthenticator implements Authenticator
{
    private static final String TAG = "h";

    private ClientConfig config;
    private Logger logger;
    private ApiServices apiServices;
    private CredentialsProvider credentials;

    private enum AuthError
    {
        V5_TOKEN_INVALID("401.101"),
        OAUTH_TOKEN_INVALID("401.102"),
        UNKNOWN("unknown");

        public final String code;

        AuthError(String code)
        {
            this.code = code;
        }

        /**
         * peekBody copies the body so OkHttp can still read it; "code" must match exactly, and an
         * unreadable or non-JSON body becomes "" and thus UNKNOWN.
         */
        public static AuthError fromResponse(Response request, Logger logger)
        {
            String code;
            try
            {
                ResponseBody body = request.peekBody(Long.MAX_VALUE);
                code = new JSONObject(body.string()).getString("code");
            }
            catch (IOException | JSONException e)
            {
                logger.debug(AuthError.class.getSimpleName(), Log.getStackTraceString(e));
                code = "";
            }

            for (AuthError value : values())
            {
                if (code.equals(value.code))
                {
                    return value;
                }
            }

            return UNKNOWN;
        }
    }

    public TokenAuthenticator(ClientConfig config, Logger logger, CredentialsProvider credentials)
    {
        this.logger = logger;
        this.credentials = credentials;
        this.config = config;
    }

    @Override
    public Request authenticate(Route route, final Response response)
    {
        logger.verbose(TAG, "authenticate");

        // A request that already carried both token headers is not retried; returning null makes
        // OkHttp deliver the failed response to the caller.
        if (response.request().header("SecurityToken") != null && response.request().header("Authorization") != null)
        {
            return null;
        }

        AuthError error = AuthError.fromResponse(response, logger);
        logger.verbose(TAG, "error = " + error.code);

        if (error == AuthError.UNKNOWN)
        {
            return null;
        }

        if (credentials == null)
        {
            return null;
        }

        // At most one flag is true: validated configs refresh only the OAuth token, unvalidated
        // ones only the V5 token.
        boolean needUpdateV5Token = !config.isValidated() && error == AuthError.V5_TOKEN_INVALID;
        boolean needUpdateOauthToken = config.isValidated() && error == AuthError.OAUTH_TOKEN_INVALID;

        // A one-element array lets the callbacks hand the token back, since captured locals cannot
        // be reassigned.
        final String[] tokens = new String[1];
        CountDownLatch latch = new CountDownLatch(1);

        logger.verbose(TAG, "needUpdateV5Token = " + needUpdateV5Token);
        logger.verbose(TAG, "needUpdateOauthToken = " + needUpdateOauthToken);

        if (needUpdateV5Token)
        {
            String username = credentials.getUsername();
            String password = credentials.getPassword();
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
            {
                apiServices.getGarageService().logUserIn(username, password, new Callback<SecurityToken>() {
                    @Override
                    public void onResponse(NetworkResponse<SecurityToken> networkResponse)
                    {
                        SecurityToken token = networkResponse.getData();
                        if (token != null)
                        {
                            String newToken = token.getSecurityToken();
                            logger.verbose(TAG, "onResponse. new v5 token received");
                            tokens[0] = newToken;
                        }
                        config.setToken(tokens[0]);
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(Throwable t)
                    {
                        logger.verbose(TAG, "onFailure");
                        latch.countDown();
                    }
                });
            }
            else
            {
                //no credentials available, release the latch, otherwise it will block the thread
                latch.countDown();
            }
        }
        else if (needUpdateOauthToken)
        {
            credentials.setRefreshListener((CredentialsProvider.OnRefreshListener) newOauthToken -> {
                logger.verbose(TAG, "new oAuth token received");
                tokens[0] = newOauthToken;
                config.setAccessToken(tokens[0]);
                latch.countDown();
            });
        }
        else
        {
            // Nothing to refresh, so the latch opens at once and the empty token below leads to
            // null.
            latch.countDown();
        }

        try
        {
            // Blocks this network thread until a branch counts down; an interrupt restores the
            // thread's flag and proceeds with whatever token was stored.
            latch.await();
        }
        catch (InterruptedException e)
        {
            logger.debug(TAG, Log.getStackTraceString(e));
            Thread.currentThread().interrupt();
        }

        String newToken = tokens[0];
        if (TextUtils.isEmpty(newToken))
        {
            return null;
        }

        Request.Builder builder;
        String headerName;

        // The OAuth token goes into Authorization after AuthInterceptor.bearerHeader formats it,
        // the V5 token goes raw into SecurityToken, and header replaces any value already present.
        if (needUpdateOauthToken)
        {
            logger.info(TAG, "new oAuth token received");
            builder = response.request().newBuilder();
            headerName = "Authorization";
            newToken = AuthInterceptor.bearerHeader(newToken);
        }
        else if (needUpdateV5Token)
        {
            logger.info(TAG, "new token received");
            builder = response.request().newBuilder();
            headerName = "SecurityToken";
        }
        else
        {
            return null;
        }

        return builder
                .header(headerName, newToken)
                .build();
    }

    /**
     * Called from the DefaultApiServices constructor; apiServices is null until then.
     */
    public void setServices(ApiServices apiServices)
    {
        this.apiServices = apiServices;
    }
}
