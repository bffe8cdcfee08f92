/*
 * Keeps one static instance that owns three services created in init and otherwise forwards to the
 * MyQApplication passed there. init must run before any getter, since every getter dereferences
 * instance and throws a NullPointerException while it is null; isInitialized lets callers check.
 * The password, name and package helpers are static and need no instance.
 */
package com.veldetro.android.liftmaster.myq;

import android.content.Context;
import android.content.pm.PackageManager;

import com.veldetro.api.ApiClientManager;
import com.veldetro.api.ble.BleStateManager;
import com.veldetro.api.ble.BluetoothService;
import com.veldetro.myq.device.DeepLink;
import com.veldetro.myq.device.EventSelection;
import com.veldetro.myq.features.fingerprint.FingerprintHelper;
import com.veldetro.myq.features.firebase.firestore.MyQStatusFetcher;
import com.veldetro.myq.features.login.auth.LoginManager;
import com.veldetro.myq.features.notifications.azure.AzureNotifications;

public final class AppServices
{
    private static AppServices instance = null;
    private MyQApplication application;

    private AzureNotifications azureNotifications;
    private FingerprintHelper fingerprintHelper;
    private DeepLink deepLink;

    private AppServices() {}

    /** Creates the singleton on the first call; later calls are ignored. */
    public static void init(MyQApplication application)
    {
        // A second call keeps the first application and services; its argument is ignored.
        if (instance == null)
        {
            instance = new AppServices();
            instance.application = application;

            // The notification service gets the application context, not the application object.
            instance.azureNotifications = new AzureNotifications(application.getApplicationContext());
            instance.fingerprintHelper = new FingerprintHelper();
            instance.deepLink = new DeepLink();
        }
    }

    public static MyQApplication getApplication()
    {
        return instance.application;
    }

    public static boolean isInitialized()
    {
        return instance != null;
    }

    public static boolean isPackageInstalled(Context context, String uri)
    {
        try
        {
            // Throws NameNotFoundException when no package has that name, which becomes false.
            context.getPackageManager().getApplicationInfo(uri, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static boolean isValidPassword(String password)
    {
        // Requires a non-null password of at least 8 characters with digit, lower and upper case;
        // or digit, letter and a non-word character or underscore; or lower, upper and such a
        // symbol. Example: "abcDEF12" passes by the first rule, "abcdefg1" fails all three.
        String validationExpression = "(?=.{8,})((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])|(?=.*\\d)(?=.*[a-zA-Z])(?=.*[\\W_])|(?=.*[a-z])(?=.*[A-Z])(?=.*[\\W_])).*";
        return password.matches(validationExpression);
    }

    public static boolean isValidNameLength(String name)
    {
        // A name may be at most 39 characters long.
        return name.length() <= 39;
    }

    /**
     * Each of these delegates to the application object. Go by the return type to see what comes
     * back, since some of the names differ from it.
     */
    public static BleStateManager getBleStateManager(){ return instance.application.getBleStateManager(); }
    /**
     * Each call reads the application's current object, so a replacement there is seen here.
     */
    public static DeviceListManager getSessionManager() { return instance.application.getSession(); }
    public static AccountManager getAppState() { return instance.application.getAccountManager(); }
    public static BluetoothService getBluetoothService() { return instance.application.getBluetoothService(); }
    public static MyQStatusFetcher getFirestore() { return instance.application.getFirestore(); }
    public static SettingEntry getConfig() { return instance.application.getSettings(); }
    public static LoginManager getLoginManager()  { return  instance.application.getLoginManager(); }
    public static EventSelection getEventSelection() {return instance.application.getEventSelection();}
    public static AppPreferences getPreferences() {return instance.application.getPreferences();}
    public static ApiClientManager getServerConfig() {return instance.application.getApiClientManager();}

    // Services created and held by this class.
    public static AzureNotifications getAzureNotifications() { return instance.azureNotifications; }
    public static FingerprintHelper getFingerprintHelper() { return instance.fingerprintHelper; }
    public static DeepLink getDeepLink() { return instance.deepLink; }
}
