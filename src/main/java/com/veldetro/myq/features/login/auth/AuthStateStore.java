package com.veldetro.myq.features.login.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldetro.logging.AppLogger;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Keeps the AppAuth state in preferences, so a sign-in survives a restart. Every change is
 * written at once and every read parses the stored state, so several stores (one per login
 * manager) always agree.
 */
public final class AuthStateStore {

  private static final String PREFS_NAME = "auth_state";
  private static final String KEY_STATE = "state";

  private final SharedPreferences prefs;

  private AuthStateStore(Context context) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static AuthStateStore create(Context context) {
    return new AuthStateStore(context.getApplicationContext());
  }

  /**
   * A missing or unreadable stored state gives an empty one, which is not authorized.
   */
  public synchronized AuthState getAuthState() {
    String json = prefs.getString(KEY_STATE, null);
    if (json != null) {
      try {
        return AuthState.jsonDeserialize(json);
      } catch (JSONException e) {
        AppLogger.log(AppLogger.LogLevel.ERROR, this, "Stored auth state unreadable: " + e.getMessage());
      }
    }
    return new AuthState();
  }

  public synchronized void setAuthState(AuthState state) {
    prefs.edit().putString(KEY_STATE, state.jsonSerializeString()).apply();
  }

  public synchronized AuthState update(AuthorizationResponse response, AuthorizationException ex) {
    AuthState state = getAuthState();
    state.update(response, ex);
    setAuthState(state);
    return state;
  }

  public synchronized AuthState update(TokenResponse response, AuthorizationException ex) {
    AuthState state = getAuthState();
    state.update(response, ex);
    setAuthState(state);
    return state;
  }
}
