/*
 * Signs a user in by validating stored or given credentials with the server. The server config's
 * login lock is held from the request until the validation callback. On success it saves the
 * credentials, token, region, last-active time and server feature flags, then reinitialises the
 * server config. The manager is its own validation callback, so onValidated uses the username,
 * password and listener that beginLogin kept in fields. The static logOut path clears preferences,
 * notifications, app and BLE state and the server session, then restarts at the login or welcome
 * screen.
 */
package com.veldetro.account.device;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.UserApi;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.notifications.NotificationHelper;
import com.veldetro.myq.features.startup.StartupWelcomeActivity;

import java.util.Date;

public class LoginManager implements UserApi.ValidateListener {
    private LoginListener listener;

    public interface LoginListener {
        void onLoginComplete(HttpRequest.ApiResponse response, String username, String password);
    }

    private String username;
    private String password;

    /**
     * With the OAuth flag on, the shared login manager is reset before the rest of the teardown.
     */
    public static void logOut(Activity activity) {
        if (FeatureFlags.getInstance().isP30xOauthEnabled()) {
            AppServices.getLoginManager().reset();
        }

        LoginManager.resetAndNavigate(activity);
    }

    /**
     * The target is the welcome screen under the OAuth flag and LoginActivity otherwise. CLEAR_TOP
     * removes activities above the target if it is already in the back stack, and the current
     * activity is finished.
     */
    private static void resetAndNavigate(Activity current) {
        AppServices.getPreferences().setRememberLogin(false);

        new NotificationHelper().clearAll();
        AppServices.getAppState().reset();

        AppServices.getBleStateManager().clear();

        Intent intent = new Intent(current, LoginActivity.class);

        if (FeatureFlags.getInstance().isP30xOauthEnabled()) {
            AppServices.getPreferences().setShowMyqWelcome(false);
            intent = new Intent(current, StartupWelcomeActivity.class);
        }

        AppServices.getPreferences().reset();
        AppServices.getServerConfig().clearSession();
        AppServices.getServerConfig().reinitialize();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        current.startActivity(intent);
        current.finish();
    }

    /**
     * Uses the credentials saved in preferences; if either is empty, beginLogin opens the login
     * screen instead.
     */
    public void startLogin(LoginListener loginListener) {
        AppPreferences prefs = AppServices.getPreferences();
        beginLogin(prefs.getUsername(), prefs.getPassword(), loginListener);
    }

    @Override
    public void onValidated(HttpRequest.ApiResponse validateResponse) {
        AppLogger.debug(this, "Releasing the security token lock for login.");
        // Unlocked before any result handling, so a failed validation also releases the lock.
        AppServices.getServerConfig().getLoginLock().unlock();

        AppPreferences prefs = AppServices.getPreferences();

        if (validateResponse.isSuccess()) {
            prefs.setKeyUsername(username);
            prefs.setPassword(password);
            AppServices.getServerConfig().setSecurityToken(validateResponse.getToken());
            AppServices.getServerConfig().setCredentials(username, password);
            prefs.setUserRegion(AppUtils.getRegionType());
            prefs.setLastActive(new Date().getTime());
            FeatureFlags.getInstance().setServerFlags(validateResponse.getUserFeatures());
            AppServices.getServerConfig().reinitialize();

            // Consent is reset on each successful sign-in before the preferences are saved.
            prefs.setGdprConsented(false);
            prefs.save();
        }

        // The listener hears both outcomes, together with the credentials that were tried.
        if (listener != null) {
            listener.onLoginComplete(validateResponse, username, password);
        }
    }

    /**
     * An empty username or password opens the login screen and returns without taking the lock or
     * calling the listener.
     */
    public void beginLogin(String uname, String pass, LoginListener loginListener) {
        // without stored credentials, go back to the login screen.
        if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(pass)) {
            AppServices.getApplication().openLogin();
            return;
        }

        AppLogger.debug(this, "Setting the security token lock for login.");
        // Held until onValidated, the only place in this class that releases it.
        AppServices.getServerConfig().getLoginLock().lock();

        listener = loginListener;

        username = uname;
        password = pass;

        AppServices.getServerConfig().validateUser(uname, pass, this);
    }
}
