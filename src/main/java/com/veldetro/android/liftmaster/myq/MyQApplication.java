/*
 * Application subclass that builds the app-wide services once in onCreate and hands them out
 * through getters, which return null until onCreate has run. Its helper methods start activities
 * from the application context, most of them setting NEW_TASK, and open external camera apps or,
 * when one is not installed, its store page. It times device actions in pendingTimes, pairing
 * startTiming with stopTiming by category and device id, and reports elapsed time to analytics. As
 * a process lifecycle observer it resets BLE state when the app goes to the background and resumes
 * scanning in the foreground.
 */
package com.veldetro.android.liftmaster.myq;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import com.veldetro.api.ApiClientManager;
import com.veldetro.api.ble.BleStateManager;
import com.veldetro.api.ble.BluetoothService;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.EventSelection;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.firebase.firestore.MyQStatusFetcher;
import com.veldetro.myq.features.iv_cameras.DSActivity;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.login.auth.LoginManager;
import com.veldetro.myq.features.splashscreen.DownloadAppUrgentNoticeActivity;
import com.veldetro.myq.network.NetworkHelper;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.HashMap;

public class MyQApplication extends Application implements LifecycleObserver {
    private AppPreferences preferences;
    private DeviceListManager session;
    private LoginManager loginManager;
    private BleStateManager bleStateManager;
    private BluetoothService bluetoothService;
    private ApiClientManager apiClientManager;
    private AccountManager accountManager;
    private SettingEntry settings;
    private MyQStatusFetcher firestore;

    /**
     * Maps "category_deviceId" to a start time in milliseconds; created in onCreate, so timing
     * calls must come after it.
     */
    private HashMap<String, Long> pendingTimes;
    /**
     * Public marker, reset to "-1" whenever a timing completes.
     */
    public String activeTimingKey = "-1";

    private void setBleStateManager(BleStateManager bleStateManager) {
        this.bleStateManager = bleStateManager;
    }

    private void setBluetoothService(BluetoothService bluetoothService) {
        this.bluetoothService = bluetoothService;
    }

    private void setApiClientManager(ApiClientManager apiClientManager) {
        this.apiClientManager = apiClientManager;
    }

    private void setAccountManager(AccountManager settings) {
        this.accountManager = settings;
    }

    private void setSession(DeviceListManager session) {
        this.session = session;
    }

    private void setSettings(SettingEntry settings) {
        this.settings = settings;
    }

    private void setPreferences(AppPreferences preferences) {
        this.preferences = preferences;
    }

    private void setFirestore(MyQStatusFetcher firestore) { this.firestore = firestore; }

    /**
     * The store URL comes from a format resource filled with the package name; callers catch the
     * ActivityNotFoundException thrown when nothing can open it.
     */
    private void openMarket(String packageName) {
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
                String.format(getString(R.string.appirator_market_url), packageName)));
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goToMarket);
    }

    public AppPreferences getPreferences() {
        return preferences;
    }


    public void openDsActivity(Bundle extras) {
        Intent intent = new Intent(this, DSActivity.class);
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void openNestCamera(String hash) {
        try {
            if (AppServices.isPackageInstalled(this, "com.nest.android")) {
                String url = "nestmobile://cameras";
                // A non-empty hash becomes the whole URI in place of the default; null or empty
                // keeps the default.
                if (hash != null && !hash.isEmpty()) {
                    url = hash;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                GoogleAnalyticsTracker.getInstance().trackDeviceControl("Nest_Camera_livefeed");
            } else {
                openMarket("com.nest.android");
            }
        } catch (ActivityNotFoundException e) {
            // A missing handler is recorded in Crashlytics instead of crashing the caller.
            Crashlytics.logException(e);
        }
    }


    public void startTiming(String category, String deviceId) {
        long now = System.currentTimeMillis();
        String fromPrevActivity = category + "_" + deviceId;
        // A second start for the same key overwrites the first, so only the latest start is
        // measured.
        pendingTimes.put(fromPrevActivity, now);
    }


    public void stopTiming(String category, String deviceId, String deviceName) {
        String fromPreviousEvent = category + "_" + deviceId;
        // Without a matching start nothing is sent, so a stop without a start or a repeated stop
        // is ignored.
        if (pendingTimes.containsKey(fromPreviousEvent)) {
            long startedAt = pendingTimes.get(fromPreviousEvent);
            // Example: a start at 1000 ms and a stop at 3500 ms give 2500 ms, sent twice: under
            // the category with the first host label, then under TimeOfDay with the local hour (0
            // to 23) as label.
            long spentTime = System.currentTimeMillis() - startedAt;
            pendingTimes.remove(fromPreviousEvent);
            activeTimingKey = "-1";
            // Keeps only the first dot-separated host label; a host "a.b.c" yields "a".
            String[] parts = AppConfig.ENVIRONMENT.getHost().split("\\.");
            GoogleAnalyticsTracker.getInstance().sendTiming(category + ": " + parts[0], spentTime, deviceId, deviceName);
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            GoogleAnalyticsTracker.getInstance().sendTiming("TimeOfDay: " + parts[0], spentTime, Integer.toString(hour), null);
        }
    }


    public ApiClientManager getApiClientManager() {
        return apiClientManager;
    }

    public void openFromNotification(String deviceSerialNumber, String deviceDsn, String eventId) {
        Bundle arguments = new Bundle();
        arguments.putString("Notification_DeviceId", deviceSerialNumber);
        // The second argument is stored under the account id key, the first under the device id
        // key.
        arguments.putString("Notification_AccountId", deviceDsn);
        arguments.putString("Notification_EventId", eventId);
        openDsActivity(arguments);
    }


    /** Sends an analytics event; the label, when given, follows the action. */
    public void logEvent(String category, String action, String label) {
        // Example: action "open" with label "door" sends "open door"; a null label sends "open"
        // alone.
        GoogleAnalyticsTracker.getInstance().trackEvent(category, label != null ? action + " " + label : action);
    }

    /** A state the screens do not expect is logged, not acted on. */
    public void reportInvalidState() {
        AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected state");
    }

    public DeviceListManager getSession() {
        return session;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public BluetoothService getBluetoothService() {
        return bluetoothService;
    }

    public BleStateManager getBleStateManager() {
        return bleStateManager;
    }

    public MyQStatusFetcher getFirestore() {
        return firestore;
    }

    public SettingEntry getSettings() {
        return settings;
    }

    public void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("requested_fragment", "fragment_login");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With NEW_TASK, CLEAR_TOP finishes any activities above an existing login screen instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void openHomeTabs() {
        Intent intent = new Intent(this, HomeTabsActivity.class);
        // CLEAR_TASK with NEW_TASK discards the existing task, so the home screen becomes its only
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public EventSelection getEventSelection() {
        return EventSelection.INSTANCE;
    }

    public void openTendCamera() {
        try {
            if (AppServices.isPackageInstalled(this, "com.tendinsights.tendsecure")) {
                // The installed app is started through the launcher intent the package manager
                // returns for it.
                Intent tendSecure = getPackageManager().getLaunchIntentForPackage("com.tendinsights.tendsecure");
                startActivity(tendSecure);
                GoogleAnalyticsTracker.getInstance().trackDeviceControl("Tend_Camera_open_app");
            } else {
                openMarket("com.tendinsights.tendsecure");
            }
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
        }
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public boolean isLocationEnabled() {
        LocationManager locationNetworkWrapper = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // True only when the location service exists, the GPS provider is on and both location
        // permissions are granted; 0 is the permission-granted value.
        return (locationNetworkWrapper != null && locationNetworkWrapper.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0 &&
                checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0);
    }

    public void showUrgentNoticeIfNeeded() {
        // Skipped while the notice screen is visible, so returning to the foreground does not
        // stack another copy.
        if (AppConfig.ENVIRONMENT.isUrgentNoticeEnabled() &&
                !DownloadAppUrgentNoticeActivity.companion.isVisible()) {
            Intent intent = new Intent(this, DownloadAppUrgentNoticeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isReleaseBuild = AppConfig.ENVIRONMENT.isRelease();

        // The first argument is true only for non-release builds.
        AppLogger.instance.configure(!isReleaseBuild, "MyQ");
        loginManager = new LoginManager(this);
        AppServices.init(this);
        setPreferences(new AppPreferences(this));
        getPreferences().load();
        setSettings(new SettingEntry());
        setApiClientManager(new ApiClientManager());
        setSession(new DeviceListManager());
        setBleStateManager(new BleStateManager());
        setAccountManager(new AccountManager());
        setBluetoothService(new BluetoothService(this));
        setFirestore(new MyQStatusFetcher(this));

        // Timing calls made before this line would fail on a null map.
        pendingTimes = new HashMap<>();

        NetworkHelper.getInstance().resetWifiConnection(this);

        /*
         * Set up Crashlytics
         */
        Fabric.with(this, new Crashlytics());

        // Registered last, so lifecycle callbacks run only once every manager above exists.
        // onMoveToForeground uses apiClientManager without a null check.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        // The process-level ON_STOP comes once no activity is started, not for each activity that
        // stops.
        AppLogger.log(AppLogger.LogLevel.DEBUG, "App moved to background");
        if (bleStateManager != null) {
            bleStateManager.reset();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // The process-level ON_START comes at first launch and whenever the first activity starts
        // after the app was in the background.
        AppLogger.log(AppLogger.LogLevel.DEBUG, "App moved to foreground");
        if (bleStateManager != null) {
            bleStateManager.startScanning();
        }
        // The notice is shown only when apiClientManager reports a valid token.
        if (apiClientManager.hasSecurityToken()) {
            showUrgentNoticeIfNeeded();
        }
    }
}
