/*
 * Runs an OAuth authorization-code login through AppAuth and keeps the resulting tokens in
 * authStateStore. initialize() uses the single background executor to build the service
 * configuration from configStore, an authorization request carrying device acr_values, and a
 * styled Custom Tabs intent. startAuthFlow() then opens the browser with that request on the same
 * executor. handleIntent() takes the redirect result, stores it and exchanges the code for tokens.
 * Both that exchange and refreshToken() go through performTokenRequest, and their responses update
 * authStateStore and wake the registered AuthorizedListener.
 */
package com.veldetro.myq.features.login.auth;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.network.MessageHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.ClientSecretBasic;

public class LoginManager {

  private final Context context;
  private final AuthStateStore authStateStore;
  private final ConfigStore configStore;
  /**
   * Written by createAuthRequest and read by launchAuthFlow. It keeps its previous value,
   * initially null, when no configuration or client id is available.
   */
  private final AtomicReference<AuthorizationRequest> authRequest =
      new AtomicReference<>();
  private final AtomicReference<CustomTabsIntent> customTabsIntent =
      new AtomicReference<>();
  /**
   * A Handler built with no Looper argument binds to the Looper of the thread that constructs this
   * LoginManager, so that thread must have one. Everything posted from the executor runs there.
   */
  private final Handler handler = new Handler();
  /**
   * removeCallbacks matches runnables by identity, so a refresh has to be posted with this same
   * instance for cancelRefresh to remove it.
   */
  private final Runnable refreshRunnable= this::refreshToken;
  /**
   * Not final because initialize replaces it after shutdown has stopped it.
   */
  private ExecutorService executor;
  private AuthorizationService authService;
  private AuthorizedListener listener;
  /**
   * Set between startRefresh and finishRefresh, so an expired token is refreshed once at a time.
   */
  private boolean refreshing;

  public LoginManager(Context context) {
    this.context = context;
    this.authStateStore = AuthStateStore.create(context);
    // A single thread runs tasks in submission order, so an auth launch queued after initialize
    // sees the request and tab intent that initialize built.
    this.executor = Executors.newSingleThreadExecutor();
    this.configStore = ConfigStore.create(context);

  }

  /**
   * Swaps the authorization code for tokens; the answer arrives in onTokenResponse.
   */
  private void updateAuthState(AuthorizationResponse authRes) {
    performTokenRequest(
        authRes.createTokenExchangeRequest(),
        this::onTokenResponse);
  }

  private void launchAuthFlow(AuthorizationService authService, Intent completionIntent,
      Intent cancelIntent, MessageHelper messageHelper, Runnable run) {
    try {
      authService.performAuthorizationRequest(
          authRequest.get(),
          // Mutable: AppAuth fills the response into the completion intent.
          PendingIntent.getActivity(context, 0, completionIntent, PendingIntent.FLAG_MUTABLE),
          PendingIntent.getActivity(context, 0, cancelIntent, PendingIntent.FLAG_MUTABLE),
          customTabsIntent.get());
    } catch (ActivityNotFoundException ex) {
      AppLogger.log(AppLogger.LogLevel.ERROR, this, "There is no browser for oAuth login flow.");
      handler.post(() -> messageHelper.showToast(context, R.string.No_Browser_Error_Message));
    }
    // The toast and the continuation touch the UI, so they run on the main thread.
    handler.post(run);
  }

  /**
   * Both the code exchange and the refresh use this path, so both send the same HTTP Basic client
   * authentication. It calls getAuthService so that it also works after shutdown has disposed the
   * service.
   */
  private void performTokenRequest(TokenRequest tokenRequest, AuthorizationService.TokenResponseCallback callback) {
    ClientSecretBasic clientAuthentication;
    clientAuthentication = new ClientSecretBasic("YOUR_CLIENT_SECRET");
    getAuthService().performTokenRequest(
        tokenRequest,
        clientAuthentication,
        callback);
  }

  /**
   * The listener is told only when isAuthorized() holds after the update.
   */
  private void onTokenResponse(TokenResponse tokenResponse,
      AuthorizationException authException) {
    authStateStore.update(tokenResponse, authException);
    if (authStateStore.getAuthState().isAuthorized()) {
      notifyAuthorized();
    }
  }

  /**
   * Notifies even when the update leaves the state unauthorized, so the listener has to check the
   * token itself.
   */
  private void onRefreshResponse(TokenResponse tokenResponse,
      AuthorizationException authException) {
    authStateStore.update(tokenResponse, authException);
    notifyAuthorized();
  }

  /**
   * Runs on the executor. A pending config reset first wipes the stored state. When both endpoints
   * are stored, a fresh AuthState built from them replaces the stored one, and the request is then
   * built from that configuration.
   */
  private void initAppAuth(OAuthScope[] scopes) {
    AppLogger.debug(this, "Initializing AppAuth");
    // Called first so that the authService field is set before it is read directly further down.
    getAuthService();
    if (configStore.shouldReset()) {
      authStateStore.setAuthState(new AuthState());
     configStore.reset();
    }

    if (configStore.getAuthEndpoint() != null
        && configStore.getTokenEndpoint() != null) {
      AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
          configStore.getAuthEndpoint(),
          configStore.getTokenEndpoint(),
          configStore.getRegistrationEndpoint());

      authStateStore.setAuthState(new AuthState(config));
    }

    createAuthRequest(scopes);
    // The Custom Tab is prepared for the request URI, so it is tied to the request built just
    // above.
    CustomTabsIntent.Builder ctl = authService
        .createCustomTabsIntentBuilder(
            authRequest.get().toUri());
    ctl.setToolbarColor(ContextCompat.getColor(context, R.color.page_background));
    ctl.setInstantAppsEnabled(true);
    ctl.setShowTitle(true);
    ctl.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(),
        R.drawable.back_arrow_black));
    CustomTabsIntent intent = ctl.build();
    customTabsIntent.set(intent);
  }

  private void createAuthRequest(OAuthScope[] scopes) {
    AppLogger.debug(this, "Creating auth request");
    // Null when neither the stored state nor the stored endpoints supplied a configuration; no
    // request is built then.
    AuthorizationServiceConfiguration authServiceConfig = authStateStore.getAuthState().getAuthorizationServiceConfiguration();

    if (authServiceConfig != null && configStore.getClientId() != null) {
      Map<String, String> deviceIdentifiers = buildAcrValues();

      // Response type "code" selects the authorization-code flow that handleIntent completes. The
      // acr_values identify this device to the server.
      AuthorizationRequest.Builder authRequestBuilder =
          new AuthorizationRequest.Builder(
              authServiceConfig,
              configStore.getClientId(),
              "code",
              configStore.getRedirectUri())
              .setScope(ScopesKt.toScopeString(scopes))
              .setAdditionalParameters(deviceIdentifiers);
      authRequest.set(
          authRequestBuilder.build());
    }
  }

  private void initInBackground(OAuthScope[] scopes) {
    initAppAuth(scopes);
  }

  /**
   * Escapes underscores before turning spaces into underscores, so the new underscores are not
   * escaped. For example, model "AB 12_C" becomes "AB 12\_C" and then "AB_12\_C", which gives
   * "deviceId:<uuid> deviceName:AB_12\_C".
   */
  private Map<String, String> buildAcrValues() {
    String acrValue = String.format(
        "deviceId:%s deviceName:%s", AppUtils.getAppUuid(),
        AppUtils.getDeviceModel().replaceAll("_", "\\\\_").replaceAll(" ", "_"));

    Map<String, String> acrKeyValue = new HashMap<>();
    acrKeyValue.put("acr_values", acrValue);
    return acrKeyValue;
  }

  /**
   * Created lazily and reused. The connection builder from configStore is fixed when it is created.
   */
  private AuthorizationService getAuthService() {
    if (authService == null) {
      AppLogger.debug(this, "Creating authorization service");
      AppAuthConfiguration.Builder appAuthConfig = new AppAuthConfiguration.Builder();
      appAuthConfig.setConnectionBuilder(configStore.getConnectionBuilder());
      authService = new AuthorizationService(context, appAuthConfig.build());
    }
    return authService;
  }

  private void cancelRefresh() {
    handler.removeCallbacks(refreshRunnable);
  }

  private void notifyAuthorized() {
    if (listener != null) {
      listener.onAuthorized();
    }

  }

  /**
   * Returns "N/A" when no expiry is stored. Locale.US keeps the digits ASCII, and ZZ prints a
   * numeric zone offset such as +0000.
   */
  private String formatExpiry() {
    Long expiresMills = authStateStore.getAuthState().getAccessTokenExpirationTime();
    String expires = "N/A";
    if (expiresMills != null) {
      Date result = new Date(expiresMills);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZ", Locale.US);
      expires = sdf.format(result);
    }
    return expires;
  }

  /**
   * shutdownNow drops queued init and launch tasks. Nulling the disposed service lets
   * getAuthService create a new one. Call initialize before starting another login, because
   * startAuthFlow alone would be rejected by the stopped executor.
   */
  public void shutdown() {
    executor.shutdownNow();
    if (authService != null) {
      authService.dispose();
      authService = null;
    }
    listener = null;
    cancelRefresh();
  }

  /**
   * Each fromIntent returns null when the intent lacks its data. Whichever of the two is present
   * is stored, and only a response that carries a code triggers the token exchange.
   */
  public void handleIntent(Intent intent) {
    AuthorizationResponse mAuthResponse = AuthorizationResponse.fromIntent(intent);
    AuthorizationException ex = AuthorizationException.fromIntent(intent);

    if (mAuthResponse != null || ex != null) {
      authStateStore.update(mAuthResponse, ex);
    }

    if (mAuthResponse != null && mAuthResponse.authorizationCode != null) {
      authStateStore.update(mAuthResponse, ex);
      updateAuthState(mAuthResponse);
    }
  }

  public void startAuthFlow(Intent completionIntent, Intent cancelIntent,
      MessageHelper messageHelper, Runnable run) {
    // The service is taken on the calling thread and captured, so the background task uses the
    // instance that is current at the call.
    final AuthorizationService authService = getAuthService();
    executor.execute(() ->
        launchAuthFlow(authService, completionIntent, cancelIntent, messageHelper, run));
  }

  public void setListener(AuthorizedListener listener) {
    this.listener = listener;
  }

  public void initialize(OAuthScope[] scopes) {
    if (executor.isShutdown()) {
      executor = Executors.newSingleThreadExecutor();
    }
    executor.submit(() -> initInBackground(scopes));
  }

  /**
   * Clears the stored tokens first, then stops background work and the listener; initialize must
   * run again before the next login.
   */
  public void reset() {
    authStateStore.setAuthState(new AuthState());
    shutdown();
  }

  /**
   * A pending config reset counts as not authorized even with tokens stored; the scope test is
   * ScopesKt.isGranted against the granted scope set.
   */
  public boolean isAuthorizedFor(OAuthScope[] id) {
    AuthState mAuthState = authStateStore.getAuthState();
    return mAuthState.isAuthorized() && ! configStore.shouldReset()
        && ScopesKt.isGranted(id, mAuthState.getScopeSet());

  }

  public void clearListener() {
    listener = null;
  }

  /**
   * Clears the listener only while it is still the given one, so a listener set later by
   * another owner stays.
   */
  public void clearListener(AuthorizedListener owner) {
    if (listener == owner) {
      listener = null;
    }
  }

  public boolean isLoggedIn() {
      return  authStateStore.getAuthState().isAuthorized() && ! configStore.shouldReset();
  }

  /**
   * A missing expiry is treated as valid. For example, with expiry 1000 ms the token is returned
   * at 999 and null from 1000 on.
   */
  public String getAccessToken() {
    Long expires = authStateStore.getAuthState().getAccessTokenExpirationTime();
    if (expires == null || System.currentTimeMillis() < expires) {
      AppLogger.debug(this, "Access token available");
      return authStateStore.getAuthState().getAccessToken();
    } else {
      return null;
    }

  }

  /**
   * Here a missing expiry counts as expired. At exactly the expiry time this returns false, while
   * getAccessToken already returns null.
   */
  public boolean isTokenExpired() {
    Long expires = authStateStore.getAuthState().getAccessTokenExpirationTime();
    return expires == null || expires < System.currentTimeMillis();
  }

  /**
   * Sends the same acr_values as the login request, and the answer goes to onRefreshResponse. This
   * method does not set the refreshing flag; callers bracket it with startRefresh and
   * finishRefresh.
   */
  public void refreshToken() {
    AppLogger.debug(this, "refresh token " + formatExpiry());
    Map<String, String> deviceIdentifiers = buildAcrValues();

    performTokenRequest(authStateStore.getAuthState().createTokenRefreshRequest(deviceIdentifiers), this::onRefreshResponse);
  }

  /**
   * The three refresh-flag methods synchronize on this object, so checks and updates from
   * different threads see one value.
   */
  public synchronized boolean canRefresh() {
    return !refreshing;
  }

  public synchronized void startRefresh() {
    refreshing = true;
  }

  public synchronized void finishRefresh() {
    refreshing = false;
  }

  /**
   * The listener is told once the refresh has answered, whatever the outcome.
   */
  public void refreshAccessToken(AuthorizedListener refreshListener) {
    // Replaces any listener that is already registered, so the previous one stops hearing about
    // authorization.
    setListener(refreshListener);
    refreshToken();
  }

  /**
   * Checks only for a non-empty refresh token; the access token and its expiry are not looked at.
   */
  public boolean hasAccessToken() {
    String token = authStateStore.getAuthState().getRefreshToken();
    return ! (token == null || token.isEmpty());
  }
}
