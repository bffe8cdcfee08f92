package com.veldetro.myq.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.api.HttpRequest;
import com.veldetro.account.device.AccountController;
import com.veldetro.api.requests.LoginRequest;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.WebViewFragmentActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.EventSelection;
import com.veldetro.myq.device.HistoryItem;
import com.veldetro.myq.features.account.AccountLinkingActivity;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.history.HistoryChartFragment;
import com.veldetro.myq.features.history.HistoryListFragment;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.login.auth.LoginManager;
import com.veldetro.myq.features.multiuser.AccountHeaderFragment;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.splashscreen.SplashActivity;

import java.util.ArrayList;

/**
 * All activities need to extend SessionActivity so we can track that the session
 * is still alive before allowing access to the screen.
 */
public abstract class SessionActivity extends BaseActivity {


	/**
	 * Loaded in onCreate; every lifecycle method below dereferences it, so subclasses must call
	 * super.onCreate first.
	 */
	private AppPreferences userPrefs;
	protected boolean checkOnLaunch = true;
	/**
	 * 300000 ms is 5 * 60 * 1000, the same value resetSessionTimeout restores.
	 */
	private int sessionTimeoutMillis = 300000; // Five minutes
	private LoginManager securityPrefs;

	private final Handler handler = new Handler();

	/**
	 * This task runs every 10 minutes to keep the session alive and record the
	 * user's last active time.
	 */
	private final Runnable keepAliveTask = new Runnable() {
		@Override
		public void run() {
			refreshSession();
			userPrefs.setLastActive(System.currentTimeMillis());

			handler.postDelayed(this, 10 * 60 * 1000);
		}
	};


	/**
	 * Restarts the session when the background login failed.
	 */
	private static void handleSessionResult(HttpRequest.ApiResponse result, String username, String password) {
		if (!result.isSuccess()) {
			AppServices.getApplication().openLogin();
		}
	}

	/**
	 * With OAuth enabled this always returns early; the stored-credential login below runs only
	 * without OAuth, without a login-on-launch requirement and without a security token.
	 */
	private void ensureLoggedIn(final HomeTabsActivity.CompletionCallback callback) {
		userPrefs.load();
		// With OAuth login, only show the login screen when a passcode or fingerprint login is required on launch
		if (checkOauthSession()) {
			// No token check here: checkOauthSession has already started a refresh if the token
			// expired.
			if (userPrefs.isLoginLaunch() == true && (userPrefs.hasPasscodeLogin() || userPrefs.hasFingerprintLogin())) {
				showLoginScreen();
			}
			return;
		} else {
			if (userPrefs.isLoginLaunch()) {
				AppLogger.debug(this, "Showing login as it is required on launch.");
				showLoginScreen();
				return;
			}

			// Start showing we are logged in as soon as we can detect we have a security token
			if (AppServices.getServerConfig().hasSecurityToken()) {
				return;
			}

		}
		AppLogger.debug(this, "Showing login as we do not have security token");
		String username = userPrefs.getUsername();
		String password = userPrefs.getPassword();

		// Both stored values are needed for a silent login; either one missing or empty goes
		// straight to the login screen.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			AppLogger.debug(this, "Showing login due to either empty username or password.");
			showLoginScreen();
			return;
		}

		AppLogger.debug(this, "Attempting a login with stored credentials.");
		new LoginRequest().beginLogin(username, password,
				new LoginRequest.LoginListener() {
					@Override
					public void onLoginComplete(final HttpRequest.ApiResponse result, final String username, final String password) {
						if (result.isSuccess()) {
							AppLogger.debug(this, "Login success, showing home screen.");
							fetchAccountProfile(callback);
						} else {
							AppLogger.debug(SessionActivity.this, "Issue with login, showing login screen.");
							showLoginScreen();
						}
					}
				});
    }

	/**
	 * Loads the account profile after a successful login.
	 */
	private void fetchAccountProfile(final HomeTabsActivity.CompletionCallback callback) {
		AppLogger.debug(this, "Login success, get account profile");
		// The profile result goes to onAccountProfileLoaded, which decides whether the callback
		// runs.
		new AccountController().setListener((result, partnersEnabled, debugMessage) ->
				onAccountProfileLoaded(callback, result, partnersEnabled, debugMessage));
	}

	/**
	 * Runs a background login so that the session stays alive. If that login
	 * fails, the session is restarted.
	 */
	private void refreshSession() {
		new LoginRequest().startLogin((result, username, password) ->
                handleSessionResult(result, username, password));
	}

    /**
     * Caches the login manager and the user preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        securityPrefs = AppServices.getLoginManager();
		userPrefs = AppServices.getPreferences();
    }

	/**
	 * This is the listener called when our account profile has returned to us.
	 */
	private void onAccountProfileLoaded(final HomeTabsActivity.CompletionCallback callback, final boolean result, final boolean partnersEnabled, final String debugMessage) {
		// Nothing runs, not even the callback, unless loading succeeded and the current fragment
		// is an AccountHeaderFragment.
		if (result && getCurrentFragment() instanceof AccountHeaderFragment) {
			((AccountHeaderFragment) getCurrentFragment()).updateHeader();
			AppServices.getSessionManager().refreshDevices();
			restoreEventSelection();
			if (callback != null) {
				callback.onComplete();
			}
		}
	}

	/**
	 * Restores a pending event selection, either by loading the event from the server
	 * or by passing the stored view state on to the home tabs.
	 */
	protected void restoreEventSelection() {
		final EventSelection deviceCache = AppServices.getEventSelection();
		if (deviceCache.isSelected()) {
			// Without a title or a token the event cannot be fetched, so only the stored text and
			// position are passed on, and only HomeTabsActivity consumes and clears them; other
			// activities keep the selection pending.
			if (deviceCache.getTitle().isEmpty() || !AppServices.getServerConfig().hasSecurityToken()) {
				if (this instanceof HomeTabsActivity) {
					AppServices.getConfig().setDeviceViewText(deviceCache.getText());
					AppServices.getConfig().setDeviceViewPosition(deviceCache.getPosition());
					deviceCache.clear();
					((HomeTabsActivity) this).refreshTabs();
				}
				return;
			}

			// An async lookup; onDevicesLoaded finishes the restore or clears the selection.
			AppServices.getServerConfig().getEvent(deviceCache.getTitle(), (result, devices) -> onDevicesLoaded(deviceCache, result, devices));
		}
	}

	public void openAccountLinking() {
		final Intent intent = new Intent(this, AccountLinkingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		GoogleAnalyticsTracker.getInstance().trackEvent("account_linking_page", null);
	}

    /**
     * Open history for the currently selected device.
     */
	protected void openHistory() {
		final Fragment fragment;
		if (AppServices.getPreferences().isV5Enabled()) {
			fragment = new HistoryListFragment();
		} else {
			fragment = new HistoryChartFragment();
		}
		showFragment(fragment, "history");
	}

	public void openAddDeviceExplanationOnly() {
		final Intent intent = new Intent(this, AddDeviceActivity.class);
		intent.putExtra("target_fragment", "learn_explanation_only");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
	}

	public void openAddDeviceExplanation() {
		final Intent intent = new Intent(this, AddDeviceActivity.class);
		intent.putExtra("target_fragment", "learn_explanation");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

	/**
	 * Calls super.finish directly, skipping the slide animation added in finish below.
	 */
	protected void finishWithoutAnimation() {
		super.finish();
	}

	public void resetSessionTimeout() {
		sessionTimeoutMillis = 1000 * 60 * 5; // Five minutes
	}

	/**
	 * Relaunch the app from the splash screen with the given extras.
	 */
	protected void relaunchApp(final Bundle extras) {
		AppLogger.debug(this, "Security token is not available. Relaunch App.");
		final Intent intent = new Intent(SessionActivity.this, SplashActivity.class);
		// relaunchApp goes through the overridden finish, so it plays the back slide.
		intent.putExtras(extras);
		startActivity(intent);
		finish();
	}

	protected void checkSession(final HomeTabsActivity.CompletionCallback callback) {
		// Ensure the security token is still in memory and valid first
		ensureLoggedIn(callback);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A lastActive of 0 means no time was ever stored, so only a missing token can trigger the
		// check. Example: last active at 600000, now 960000, diff 360000 > 300000, so login is
		// checked again.
		final long lastActive = userPrefs.getLastActive();
		final long diffMillis = System.currentTimeMillis() - lastActive;

		// If the session timed out or there is no security token, check the login again
		if ((lastActive != 0 && diffMillis > sessionTimeoutMillis) || !AppServices.getServerConfig().hasSecurityToken()) {
			// Stamped before checking so a quick restart does not trigger the check a second time.
			userPrefs.setLastActive(System.currentTimeMillis());

			checkSession(null);
		}
	}

	/**
	 * Implement the opening of web pages.
	 */
	public void openWebView(final String url) {
		final Intent intent = new Intent(this, WebViewFragmentActivity.class);
		intent.putExtra("web_view_url", url);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
	}

	public void setSessionTimeoutMillis(int sessionTimeoutMillis) {
		this.sessionTimeoutMillis = sessionTimeoutMillis;
	}

	/**
	 * All our child dialogs must be dismissed when destroying this activity
	 * because they can leak windows.
	 */
	@Override
	protected void onDestroy() {
		// Dialogs are dismissed and the keep-alive removed so neither outlives this activity.
		super.onDestroy();
		if (getDialogHelper() != null) {
			getDialogHelper().dismissAll();
		}

		handler.removeCallbacks(keepAliveTask);

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * We update the user's last active timestamp here.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Stops the keep-alive while in the background; onResume schedules it again.
		handler.removeCallbacks(keepAliveTask);

		userPrefs.setLastActive(System.currentTimeMillis());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// checkOauthSession may also start a token refresh; the keep-alive login is used only
		// without OAuth.
		if(!checkOauthSession()) {
			scheduleRefresh();
		}
	}

	/**
	 * Removing first keeps at most one pending keep-alive, even if onResume runs repeatedly.
	 */
	private void scheduleRefresh() {
		// Stop any old in-progress calls
		handler.removeCallbacks(keepAliveTask);

		// Make a new call every 10 minutes
		handler.postDelayed(keepAliveTask, 10 * 60 * 1000);
	}


	private void showLoginScreen() {
		// The token is cleared before LoginActivity starts, so hasSecurityToken is false until a
		// new login.
		AppServices.getServerConfig().setSecurityToken("");
		final Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("requested_fragment", "fragment_login");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Refreshes an expired token when OAuth login is enabled and returns whether it is enabled.
	 */
	private boolean checkOauthSession() {
		// Returns true whenever the OAuth flag is on, whether or not a refresh was needed.
		if (FeatureFlags.getInstance().isP30xOauthEnabled()) {
			if (this.securityPrefs.hasAccessToken() && this.securityPrefs.isTokenExpired()) {
				this.securityPrefs.clearListener();
				this.securityPrefs.refreshToken();
			}
			return true;
		}
		return false;
	}

	private void onDevicesLoaded(final EventSelection selection, final HttpRequest.ApiResponse result, final ArrayList<HistoryItem> devices) {
		// A failed call, null or empty list drops the pending selection so it is not retried.
		if (!result.isSuccess() || devices == null || devices.isEmpty()) {
			selection.clear();
			return;
		}

		// Only the first returned item is used.
		final HistoryItem deviceItem = devices.get(0);
		selection.setEvent(deviceItem);
		selection.setSelected(deviceItem.isSelected());
		if (!TextUtils.isEmpty(deviceItem.getDeviceId2())) {
			// The value must be a decimal integer; anything else throws NumberFormatException.
			selection.setPosition(Integer.parseInt(deviceItem.getDeviceId2()));
		}

		if (deviceItem.hasEvents()) {
			openHistory();
		}
	}
}
