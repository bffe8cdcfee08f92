/*
 * Decides where the app goes after the splash screen and reports the choice through one-shot
 * events for home, login, onboarding, multi-user and setup. handleUri first stores any launch
 * link, and schedulePoll then runs routeAfterStartup one second later with the stored username and
 * password. That method also posts a ten-second timeout that sends the default event. When the
 * OAuth flag is on, the auth manager's state picks home, login, setup, a token refresh or account
 * routing. Otherwise deep-link data and stored credentials pick home, login or a remembered login.
 * A successful login, an onAuthorized callback or a fully authorized state loads the account
 * through AccountController, which then sends the multi-user or onboarding event.
 */
package com.veldetro.myq.features.splashscreen;

import android.arch.lifecycle.ViewModel;
import android.net.Uri;
import android.os.Handler;

import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeepLinkRouter;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.api.HttpRequest;
import com.veldetro.account.device.AccountController;
import com.veldetro.account.device.LoginManager;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.device.DeepLink;
import com.veldetro.myq.features.login.auth.AuthorizedListener;
import com.veldetro.myq.features.login.auth.OAuthScope;

public class SplashViewModel extends ViewModel implements AuthorizedListener {

    private final SingleLiveEvent<Void> homeEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> loginEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> onboardingEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> multiuserEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> setupEvent = new SingleLiveEvent<>();

    /**
     * Pending poll and timeout posts on this handler are removed by cancelPending.
     */
    private final Handler handler = new Handler();
    /**
     * Used only to start a credential login when remember-login is set.
     */
    private final LoginManager uriRouter;
    private final AppPreferences sessionInfo;
    private final DeepLink deviceStatus;
    private final FeatureFlags remoteConfig;
    /**
     * The auth LoginManager, a different type from the one above; it holds this model as its
     * listener so onAuthorized can start routing.
     */
    private final com.veldetro.myq.features.login.auth.LoginManager authNotifier;

    private final Runnable timeoutRunnable = () -> onTimeout();

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Credentials are read when the poll runs, not when it is scheduled.
            routeAfterStartup(sessionInfo.getUsername(), sessionInfo.getPassword());
        }
    };

    public SplashViewModel() {
        uriRouter = new LoginManager();
        sessionInfo = AppServices.getPreferences();
        deviceStatus = AppServices.getDeepLink();
        remoteConfig = FeatureFlags.getInstance();
        authNotifier = AppServices.getLoginManager();
        // Registers this model so onAuthorized is called; onCleared removes the registration.
        authNotifier.setListener(this);
    }

    /**
     * On success, any pending invitation in the deep link is cleared before account routing; on
     * failure, the default event is sent.
     */
    private void onAuthResult(HttpRequest.ApiResponse response, String email, String pw) {
        if (response.isSuccess()) {
            if (deviceStatus.hasInvitation()) {
                deviceStatus.clear();
            }
            startUriRouting();
        } else {
            fireDefaultEvent();
        }
    }

    private void routeAfterStartup(String username, String password) {
        // Posted before any branch runs and removed only by onTimeout or cancelPending, so it
        // stays pending even after a branch here has sent an event.
        handler.postDelayed(timeoutRunnable, 10000);
        if (remoteConfig.isP30xOauthEnabled()) {
            checkAuthState();
        } else if (deviceStatus.hasEmailAndRegCode() || deviceStatus.hasConfirmation()) {
            homeEvent.sendEvent();
        } else if ((username == null) || (password == null)) {
            if (AppConfig.BuildFlags.isWelcomeSkipped() || !sessionInfo.isShowMyqWelcome()) {
                homeEvent.sendEvent();
            } else {
                loginEvent.sendEvent();
            }
        } else {
            // With credentials, a login launch goes home; otherwise remember-login starts a login
            // whose result goes to onAuthResult. When neither holds, no event is sent and only the
            // timeout routes.
            if (sessionInfo.isLoginLaunch()) {
                homeEvent.sendEvent();
            } else if (sessionInfo.isRememberLogin()) {
                uriRouter.beginLogin(username, password, (response, email, pw) -> onAuthResult(response, email, pw));
            }
        }
    }

    /**
     * Logged in with a login launch gives home. An expired token starts a refresh and returns
     * without an event. Authorization for all scopes starts account routing. Any other logged-in
     * state gives setup, and a logged-out user gets login.
     */
    private void checkAuthState() {
        SingleLiveEvent<Void> event;
        if (authNotifier.isLoggedIn()) {
            if (sessionInfo.isLoginLaunch()) {
                event = homeEvent;
            } else if (authNotifier.isTokenExpired()) {
                authNotifier.refreshToken();
                return;
            } else if (authNotifier.isAuthorizedFor(OAuthScope.ALL)) {
                this.startUriRouting();
                return;
            } else {
                event = setupEvent;
            }
        } else {
            event = loginEvent;
        }
        event.sendEvent();
    }

    /**
     * Creates a new AccountController on each call; its callback passes success, online state and
     * an error message to onRouteResult.
     */
    private void startUriRouting() {
        // The account is loaded first (screens such as the Amazon Key one read it), then invitations
        // and locations; the route is chosen from the result.
        new AccountController().setListener( (success, wasOnline, errMsg) -> onRouteResult(success, wasOnline, errMsg));
    }

    /**
     * On success, a partner link is handed to the deep-link router and the multi-user event is
     * sent, while any other link, or none, sends the onboarding event. On failure, the default
     * event is sent.
     */
    private void onRouteResult(boolean success, boolean wasOnline, String errMsg) {
        if (success) {
            if (deviceStatus.isPartnerLink()) {
                DeepLinkRouter.getInstance().route(deviceStatus);
                multiuserEvent.sendEvent();
            } else {
                onboardingEvent.sendEvent();
            }
        } else {
            fireDefaultEvent();
        }
    }

    private void fireDefaultEvent() {
        // The default route is login when the OAuth flag is on and home otherwise.
        SingleLiveEvent<Void> event = remoteConfig.isP30xOauthEnabled() ? loginEvent : homeEvent;
        event.sendEvent();
    }

    private void onTimeout() {
        fireDefaultEvent();
        // Clears any other copies still pending, for example from a second routeAfterStartup.
        handler.removeCallbacks(timeoutRunnable);
    }

    public void schedulePoll() {
        // Each call posts another copy; cancelPending removes all of them.
        handler.postDelayed(pollRunnable, 1000);
    }

    public void handleUri(Uri uri) {
        // Earlier deep-link data is cleared before parsing, so values from a previous URI never
        // mix with the new one.
        deviceStatus.clear();
        deviceStatus.parse(uri);

        // An email plus a registration code turns off remember-login and resets the session; a
        // confirmation only turns off remember-login.
        if (deviceStatus.hasEmailAndRegCode()) {
            sessionInfo.setRememberLogin(false);
            sessionInfo.reset();
        } else if (deviceStatus.hasConfirmation()) {
            sessionInfo.setRememberLogin(false);
        }
    }

    public void cancelPending() {
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Removes the handler posts so that no runnable reaches this model after it is cleared.
        cancelPending();
        // Only this model's own registration is dropped; a listener set since then stays.
        authNotifier.clearListener(this);
    }

    @Override
    public void onAuthorized() {
        // Called by the auth manager, for example after a token refresh, and continues with
        // account routing.
        startUriRouting();
    }
}
