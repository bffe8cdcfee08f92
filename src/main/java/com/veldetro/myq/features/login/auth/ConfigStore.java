package com.veldetro.myq.features.login.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.veldetro.android.liftmaster.myq.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.connectivity.ConnectionBuilder;

/**
 * Where and as whom the app signs in: the authorization and token endpoints on the chosen
 * server's host, the environment's application id as client id, and a redirect back into the app
 * (scheme = package name). The host signed in against is kept in preferences: once the server
 * changes, shouldReset asks for a fresh sign-in until reset records the new host.
 */
public final class ConfigStore {

  private static final String PREFS_NAME = "auth_config";
  private static final String KEY_HOST = "host";
  private static final int TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(15);

  private final SharedPreferences prefs;
  private final String packageName;

  private ConfigStore(Context context) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    packageName = context.getPackageName();
    if (!prefs.contains(KEY_HOST)) {
      reset();
    }
  }

  public static ConfigStore create(Context context) {
    return new ConfigStore(context.getApplicationContext());
  }

  /**
   * A host with a port (a local server such as a test stand-in) is reached over http.
   */
  private static String baseUrl() {
    String host = AppConfig.BuildFlags.getHost();
    return (host.contains(":") ? "http://" : "https://") + host;
  }

  public Uri getAuthEndpoint() {
    return Uri.parse(baseUrl() + "/connect/authorize");
  }

  public Uri getTokenEndpoint() {
    return Uri.parse(baseUrl() + "/connect/token");
  }

  /**
   * Clients are registered ahead of time, so there is no registration endpoint.
   */
  public Uri getRegistrationEndpoint() {
    return null;
  }

  public String getClientId() {
    return AppConfig.ENVIRONMENT.getAppId();
  }

  public Uri getRedirectUri() {
    return Uri.parse(packageName + "://oauth2redirect");
  }

  /**
   * Opens plain connections with time-outs, so that http is allowed for a local server as well.
   */
  public ConnectionBuilder getConnectionBuilder() {
    return uri -> {
      HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      conn.setInstanceFollowRedirects(false);
      return conn;
    };
  }

  public boolean shouldReset() {
    return !AppConfig.BuildFlags.getHost().equals(prefs.getString(KEY_HOST, null));
  }

  public void reset() {
    prefs.edit().putString(KEY_HOST, AppConfig.BuildFlags.getHost()).apply();
  }
}
