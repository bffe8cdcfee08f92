/*
 * Holds the app's settings and saved login credentials in memory and copies them to and from one
 * private SharedPreferences file. load must run first: it reads every key, decrypts the username,
 * password and passcode with the stored or a newly generated salt, restores locally enabled
 * feature flags into FeatureFlags, and sets the loaded flag that save checks. Setters only change
 * fields. save, called directly or by the few methods that persist at once, writes everything
 * back. It encrypts credentials with either the unsalted or the salted cipher, or removes them
 * when the root check reports true. Feature queries are answered by FeatureFlags, not by stored
 * fields.
 */
package com.veldetro.android.liftmaster.myq;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.util.Base64;

import com.veldetro.logging.AppLogger;
import com.veldetro.logging.EncryptionHelper;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.login.auth.LoginManager;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Represents persisted Application preferences.
 */
public class AppPreferences
{
    /**
     * Plain username, read only into the username field and handed to keyUsername by getUsername;
     * save writes the username field here, so once getUsername has cleared it the null put removes
     * this key.
     */
    private static final String PREF_USERNAME = "username";
    /**
     * Unsalted (encryptSoft) username; the password and passcode keys hold unsalted values the
     * same way, and save removes all three whenever it writes salted ones.
     */
    private static final String PREF_KEY_USERNAME = "key_username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_PASSCODE = "passcode";
    private static final String PREF_FINGERPRINT = "fingerprint";
    private static final String PREF_LOGIN_LAUNCH = "loginLaunch";
    private static final String PREF_REMEMBER_LOGIN = "rememberLogin";
    private static final String PREF_LAST_ACTIVE = "lastActive";
    private static final String PREF_LOGIN_ACCOUNT = "loginAccount";
    private static final String PREF_LOGIN_DOOR = "loginDoor";
    private static final String PREF_PASSCODE_ENABLED = "passcode_enabled";
    private static final String PREF_USER_REGION = "userregion";
    /**
     * Keys for the salted (encryptHard) username, password and passcode and for the Base64 salt;
     * while a salted username exists, load ignores the legacy key_username entry.
     */
    private static final String PREF_ENCRYPTED_USERNAME = "uX23ykwpqqa";
    private static final String PREF_ENCRYPTED_PASSWORD = "pY57ykspqqi";
    private static final String PREF_ENCRYPTED_PASSCODE = "cZ92ykapqqj";
    private static final String PREF_ENCRYPTED_SALT = "vW74vkdpqqg";
    private static final String PREF_BASE_URL = "base_url";
    private static final String PREF_HAS_SHOWN_EULA = "hasShownEula";
    private static final String PREF_FIRST_CAMERA_TAP = "firstCameraTap";
    private static final String PREF_PRODUCT_PROMOTION = "product_promotion";
    private static final String PREF_FEATURE_ONBOARDING_DISPLAY_TIME = "feature_onboarding_display_time";
    private static final String PREF_ENVIRONMENT_MANAGER = "dev_feature_mode";
    private static final String PREF_DEVICE_VIEW = "device_view";
    private static final String PREF_SHOW_ENVIRONMENT_PICKER = "show_environment_picker";
    private static final String PREF_ACTIVE_ACCOUNT_ID = "active_account_id";
    private static final String PREF_NOTIFICATION_SOUND = "notification_sound";
    private static final String PREF_ADD_CAMERA = "enable_add_camera";
    private static final String PREF_GDPR_ACCEPTED = "gdpr_consented";
    private static final String PREF_GDPR_LAST_DISMISSED = "gdpr_last_dismissed";
    private static final String PREF_GDPR_FEED = "gdpr_feature";
    private static final String PREF_WELCOME_SCREEN = "show_MYQ_welcome";

    /**
     * Holds FeatureFlags.getEnabledFlagsString as of the last save; load passes it back to
     * addEnabledFlags.
     */
    private static final String PREF_FEATURE_SELECTION = "feature_selection";

    private static final String PREF_ONBOARDING_FEATURE = "onBoarding_Feature";
    /**
     * Appended to onBoardingFeature by markMultiUserMainSeen.
     */
    private static final String ONBOARDING_MULTIUSER_MAIN_SEEN = "multiuser_main";

    // This identifies the app installation instance.
    private static final String PREF_APP_UUID = "app_uuid";

    /**
     * username holds the plain stored value only until getUsername moves it into keyUsername;
     * keyUsername is the value save encrypts.
     */
    private String username;
    private String keyUsername;
    private long lastActive;
    private String password;
    private String passcode;
    private boolean passcodeEnabled;
    private byte[] encryptionSalt; // a securely generated key-salt
    private boolean loginLaunch;
    private boolean loginAccount;
    private boolean loginDoor;
    private boolean rememberLogin;
    private boolean fingerprintEnabled = false;

    private boolean showMyqWelcome;

    // User region type.
    private int userRegion;

    // Base url override.
    private String baseUrl = null;

    // Keeps track of whether or not the user has ever seen the EULA
    private boolean hasShownEula = false;

    // UUID for this app installation, created on first use.
    private String appUuid;

    private boolean firstCameraTap = false;

    // Product promotion code, initial value is an empty string
    private String productPromotion = "";

    // Feature onboarding display timestamp
    private long featureOnboardingDisplayTime = 0;

    // Feature onboarding display feature names, comma separated
    private String onBoardingFeature = "none";

    private boolean environmentManagerEnabled = false;

    private final Context context;
    private final LoginManager loginManager;
    /**
     * Answers both server flags (isFeatureEnabled) and local flags (hasLocalFeature); reset clears
     * its local flags.
     */
    private final FeatureFlags serverConfig;

    private final EncryptionHelper cipher;
    /**
     * Read by load and checked by save to choose the encryption branch; save opens its editor on
     * the same file name.
     */
    private final SharedPreferences prefs;
    /**
     * Set only at the end of load; save refuses to write while false so unloaded defaults cannot
     * overwrite stored values.
     */
    private boolean loaded = false;

    private String deviceView; // Stores the users device view selection

    // app environment
    private boolean showEnvironmentPicker = false;
    private String activeAccountId = "";
    private String notificationSound = "";
    private boolean addCameraEnabled;
    private boolean gdprConsented = false;
    private long gdprLastDismissed = 0;
    private boolean gdprFeature = false;
    private String featureSelection; // Enabled feature flags as last saved.

    public AppPreferences(Context context)
    {
        this.context = context;

        // Both are fetched once here, so AppServices must already be initialised before this
        // constructor runs.
        loginManager = AppServices.getLoginManager();
        serverConfig = FeatureFlags.getInstance();

        EncryptionHelper.CipherConfig config = new EncryptionHelper.CipherConfig("CIPHER_PASSPHRASE_PLACEHOLDER", 3);
        cipher = new EncryptionHelper(config);

        // Nothing is read here; fields keep their declared defaults until load is called.
        prefs = context.getSharedPreferences("LiftmasterMyQPrefs", Context.MODE_PRIVATE);
    }

    // Local feature as opposed to server.
    private boolean hasLocalFeature(String feature)
    {
        // Asks hasEnabledFlag, unlike isFeatureEnabled which asks hasServerFlag; callers such as
        // isV5Enabled accept either.
        return serverConfig.hasEnabledFlag(feature);
    }

    public String getOrCreateAppUuid()
    {
        // After load appUuid is "" when none is stored, so the first call creates one and saves
        // it; save writes nothing before load, so a UUID made then lives only in memory until a
        // later save.
        if(TextUtils.isEmpty(appUuid))
        {
            appUuid = UUID.randomUUID().toString();
            save();
        }

        return appUuid;
    }

    public String getOnBoardingFeature() {
        return onBoardingFeature;
    }

    public void markMultiUserMainSeen()
    {
        addOnBoardingFeature(ONBOARDING_MULTIUSER_MAIN_SEEN);
    }

    public boolean isV5Enabled()
    {
        return isFeatureEnabled("enable_v5") || hasLocalFeature("enable_v5");
    }

    public boolean isMultiUserEnabled()
    {
        // Multi-user also needs v5: enable_mu_release on with enable_v5 off gives false.
        boolean multiUserFlag = isFeatureEnabled("enable_mu_release") || hasLocalFeature("enable_mu_release");
        return isV5Enabled() && multiUserFlag;
    }

    public boolean isEnvironmentManagerEnabled()
    {
        return isFeatureEnabled("environment_manager");
    }

    public boolean isShowEnvironmentPicker() {
        return showEnvironmentPicker;
    }

    public String getActiveAccountId() {
        return activeAccountId;
    }

    public String getNotificationSound()
    {
        // An unset sound ("" by default after load) falls back to the system default notification
        // ringtone URI as a string; the stored value stays empty.
        if(notificationSound == null || notificationSound.isEmpty())
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();

        return notificationSound;
    }

    public boolean isScribeEnabled()
    {
        return isFeatureEnabled("scribe");
    }

    /*
     * Server feature switches (see isFeatureEnabled), one per screen behaviour that can be turned on.
     */
    public boolean isMonitorOnlyMode() { return isFeatureEnabled("monitor_only_mode"); }
    public boolean isElapsedTimeEnabled() { return isFeatureEnabled("elapsed_time"); }
    public boolean isDemoMode() { return isFeatureEnabled("demo_mode"); }
    public boolean isOfflineMode() { return isFeatureEnabled("offline_mode"); }
    public boolean isDeviceStateApiEnabled() { return isFeatureEnabled("device_state_api"); }
    public boolean isCmsEnabled() { return isFeatureEnabled("cms"); }
    public boolean isLearnDeviceListEnabled() { return isFeatureEnabled("learn_device_list"); }
    public boolean isAccountEditV2Enabled() { return isFeatureEnabled("account_edit_v2"); }
    public boolean isRegionContentEnabled() { return isFeatureEnabled("region_content"); }
    public boolean isRemovePiiEnabled() { return isFeatureEnabled("remove_pii"); }
    public boolean isTouchDisabled() { return isFeatureEnabled("touch_disabled"); }
    public boolean isLongPressInfoOnly() { return isFeatureEnabled("long_press_info_only"); }
    public boolean shouldSkipPairingQuestions() { return isFeatureEnabled("skip_pairing_questions"); }

    /** Whether the user has picked a device view (list, grid or gallery). */
    public boolean hasDeviceViewPreference() { return !TextUtils.isEmpty(deviceView); }

    public boolean isGdprConsented() {
        return gdprConsented;
    }

    public long getGdprLastDismissed() {
        return gdprLastDismissed;
    }

    public boolean isShowMyqWelcome() {
        return showMyqWelcome;
    }

    /** The encrypted username, password and passcode are decrypted using this key-salt.
     * @return A salt byte array which is 16 bytes long, generated on first use.
     */
    public byte[] getEncryptionSalt()
    {
        // Created lazily and kept in memory; it reaches storage only through a save that takes the
        // salted branch, and load replaces it with the stored salt when one exists.
        if(encryptionSalt == null)
        {
            SecureRandom random = new SecureRandom();
            encryptionSalt = random.generateSeed(16);
        }

        return encryptionSalt;
    }

    /**
     * Persist collected preferences (app settings).
     */
    public synchronized void save()
    {
        // Without this guard a save before load would write default field values (null
        // credentials, false flags) over every stored key.
        if(!loaded)
        {
            AppLogger.debug(AppPreferences.this, "YOU'RE TRYING TO SAVE BEFORE LOAD. THIS WOULD WIPE ANY EXISTING PREFERENCES.");
            return;
        }

        // Same file and mode as prefs; the edits reach prefs only when apply runs at the end.
        SharedPreferences.Editor editor = context.getSharedPreferences("LiftmasterMyQPrefs", Context.MODE_PRIVATE).edit();

        // The root-lock flag is passed to the check, so its result is decided on each save; the
        // non-credential settings further down are written in both cases.
        if (EncryptionHelper.isRootedIf(context, FeatureFlags.getInstance().isRootLockEnabled()))
        {
            // When the root check reports true, credentials and login settings are removed instead of saved.
            editor.remove(PREF_KEY_USERNAME).remove(PREF_USERNAME)
            .remove(PREF_ENCRYPTED_USERNAME).remove(PREF_PASSWORD)
            .remove(PREF_ENCRYPTED_PASSWORD).remove(PREF_PASSCODE)
            .remove(PREF_ENCRYPTED_PASSCODE).remove(PREF_ENCRYPTED_SALT)
            .remove(PREF_LOGIN_LAUNCH).remove(PREF_LOGIN_ACCOUNT).remove(PREF_LOGIN_DOOR)
            .remove(PREF_REMEMBER_LOGIN).remove(PREF_PASSCODE_ENABLED).remove(PREF_FINGERPRINT);
        }
        else // For everyone else, just add the data.
        {
            editor.putString(PREF_USERNAME, username);
            editor.putBoolean(PREF_LOGIN_LAUNCH, loginLaunch);
            editor.putBoolean(PREF_LOGIN_ACCOUNT, loginAccount);
            editor.putBoolean(PREF_LOGIN_DOOR, loginDoor);
            editor.putBoolean(PREF_REMEMBER_LOGIN, rememberLogin);
            editor.putBoolean(PREF_PASSCODE_ENABLED, passcodeEnabled);
            editor.putBoolean(PREF_FINGERPRINT, fingerprintEnabled);

            // Handle username, password and passcode encryption. The unsalted cipher is used only while
            // enhanced encryption is off and legacy values are stored; otherwise the salted cipher is used.
            if (!serverConfig.isEnhancedEncryptionEnabled() && !prefs.contains(PREF_ENCRYPTED_USERNAME) && (prefs.contains(PREF_ENCRYPTED_USERNAME) || prefs.contains(PREF_KEY_USERNAME)))
            {
                editor.putString(PREF_KEY_USERNAME, cipher.encryptSoft(keyUsername));
                editor.putString(PREF_PASSWORD, cipher.encryptSoft(password));
                editor.putString(PREF_PASSCODE, cipher.encryptSoft(passcode));
            }
            else
            {
                editor.putString(PREF_ENCRYPTED_USERNAME, cipher.encryptHard(keyUsername, encryptionSalt));
                editor.putString(PREF_ENCRYPTED_PASSWORD, cipher.encryptHard(password, encryptionSalt));
                editor.putString(PREF_ENCRYPTED_PASSCODE, cipher.encryptHard(passcode, encryptionSalt));

                // After reset the salt is null, so this put is skipped and any salt stored earlier
                // stays in the file.
                if(encryptionSalt != null)
                    editor.putString(PREF_ENCRYPTED_SALT, Base64.encodeToString(encryptionSalt, Base64.DEFAULT));

                // Dropping the unsalted keys makes the next load take the salted values.
                editor.remove(PREF_KEY_USERNAME).remove(PREF_PASSWORD).remove(PREF_PASSCODE);
            }
        }

        // These settings are saved whether credentials were written or removed.
        editor.putLong(PREF_LAST_ACTIVE, lastActive);
        editor.putInt(PREF_USER_REGION, userRegion);
        editor.putString(PREF_BASE_URL, baseUrl);
        editor.putBoolean(PREF_HAS_SHOWN_EULA, hasShownEula);
        editor.putBoolean(PREF_FIRST_CAMERA_TAP, firstCameraTap);
        editor.putString(PREF_ONBOARDING_FEATURE, onBoardingFeature);
        // Writes "" until getOrCreateAppUuid has made a UUID, matching load's default.
        editor.putString(PREF_APP_UUID, appUuid);
        editor.putBoolean(PREF_ENVIRONMENT_MANAGER, environmentManagerEnabled);
        editor.putString(PREF_PRODUCT_PROMOTION, productPromotion);
        editor.putLong(PREF_FEATURE_ONBOARDING_DISPLAY_TIME, featureOnboardingDisplayTime);
        editor.putString(PREF_DEVICE_VIEW, deviceView);
        editor.putBoolean(PREF_SHOW_ENVIRONMENT_PICKER, showEnvironmentPicker);
        editor.putString(PREF_ACTIVE_ACCOUNT_ID, activeAccountId);
        editor.putString(PREF_NOTIFICATION_SOUND, notificationSound);
        editor.putBoolean(PREF_ADD_CAMERA, addCameraEnabled);
        editor.putBoolean(PREF_GDPR_ACCEPTED, gdprConsented);
        editor.putLong(PREF_GDPR_LAST_DISMISSED, gdprLastDismissed);
        editor.putBoolean(PREF_GDPR_FEED, gdprFeature);
        editor.putBoolean(PREF_WELCOME_SCREEN, showMyqWelcome);
        featureSelection = serverConfig.getEnabledFlagsString(); // Persist the currently enabled feature flags.
        editor.putString(PREF_FEATURE_SELECTION, featureSelection);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // returning before the write finishes.
        editor.apply();
    }

    public synchronized void setUserRegion(int region)
    {
        this.userRegion = region;
    }

    /** Skipping the login on launch is the launch login flag turned off. */
    public synchronized void setSkipLoginOnLaunch(boolean skip)
    {
        // Example: skip true stores loginLaunch false.
        setLoginFlag(0, !skip);
    }

    public synchronized void setLoginFlag(int index, boolean enabled)
    {
        // Index 0 is launch, 1 account, 2 door, matching getLoginFlags; any other index only logs
        // an error and changes nothing.
        switch(index)
        {
            case 0:
                loginLaunch = enabled;
                break;
            case 1:
                loginAccount = enabled;
                break;
            case 2:
                loginDoor = enabled;
                break;
            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected state");
        }
    }

    public synchronized void setLastActive(long lastActive)
    {
            this.lastActive = lastActive;
    }

    /**
     * Sets the value save encrypts; the separate plain username field is not touched.
     */
    public synchronized void setKeyUsername(String username) { this.keyUsername = username; }

    public synchronized void setRememberLogin(boolean remember)
    {
        this.rememberLogin = remember;
    }

    /**
     * Load persisted properties as preferences (app settings).
     */
    public synchronized void load()
    {
        // Read before the credentials so getUsername can fall back to it when keyUsername comes
        // out empty.
        username = prefs.getString(PREF_USERNAME, null);

        // Generate a new salt byte array if none is stored yet.
        if(!prefs.contains(PREF_ENCRYPTED_SALT))
        {
            getEncryptionSalt();
        }
        else
        {
            String encodedSalt = prefs.getString(PREF_ENCRYPTED_SALT, null);
            encryptionSalt = Base64.decode(encodedSalt, Base64.DEFAULT);
        }

        // Handle username, password and passcode decryption; salted values take precedence over legacy ones.
        if (prefs.contains(PREF_ENCRYPTED_USERNAME))
        {
            // A salted username takes precedence; the legacy key is not read in this case.
            keyUsername = cipher.decryptHard(prefs.getString(PREF_ENCRYPTED_USERNAME, null), encryptionSalt);
        }
        else
        {
            // The event fires on every load that finds no salted username while enhanced
            // encryption is on and a plain username key exists; the salted form is written by the
            // next save, not here.
            if (serverConfig.isEnhancedEncryptionEnabled() && prefs.contains(PREF_USERNAME))
                GoogleAnalyticsTracker.getInstance().trackEvent("strong_encryption_migrated", null);

            keyUsername = getDecrypted(PREF_KEY_USERNAME);
        }

        // Password and passcode choose salted or legacy independently of the username, each by
        // whether its own salted key exists.
        password = prefs.contains(PREF_ENCRYPTED_PASSWORD)
                ? cipher.decryptHard(prefs.getString(PREF_ENCRYPTED_PASSWORD, null), encryptionSalt)
                : getDecrypted(PREF_PASSWORD);

        passcode = prefs.contains(PREF_ENCRYPTED_PASSCODE)
                ? cipher.decryptHard(prefs.getString(PREF_ENCRYPTED_PASSCODE, null), encryptionSalt)
                : getDecrypted(PREF_PASSCODE);

        // Simple booleans.
        passcodeEnabled = prefs.getBoolean(PREF_PASSCODE_ENABLED, false);
        loginAccount = prefs.getBoolean(PREF_LOGIN_ACCOUNT, false);
        loginLaunch = prefs.getBoolean(PREF_LOGIN_LAUNCH, false);
        loginDoor = prefs.getBoolean(PREF_LOGIN_DOOR, false);

        rememberLogin = prefs.getBoolean(PREF_REMEMBER_LOGIN, false);
        lastActive = prefs.getLong(PREF_LAST_ACTIVE, 0);

        this.userRegion = prefs.getInt(PREF_USER_REGION, 1);
        this.baseUrl = prefs.getString(PREF_BASE_URL, null);
        this.hasShownEula = prefs.getBoolean(PREF_HAS_SHOWN_EULA, false);
        // A missing key reads as true here, as does the welcome flag below; most other flags
        // default to false.
        this.firstCameraTap = prefs.getBoolean(PREF_FIRST_CAMERA_TAP, true);
        this.appUuid = prefs.getString(PREF_APP_UUID, "");

        this.fingerprintEnabled = prefs.getBoolean(PREF_FINGERPRINT, false);
        this.productPromotion = prefs.getString(PREF_PRODUCT_PROMOTION, "");
        this.featureOnboardingDisplayTime = prefs.getLong(PREF_FEATURE_ONBOARDING_DISPLAY_TIME, 0);
        this.onBoardingFeature = prefs.getString(PREF_ONBOARDING_FEATURE, "none");
        this.environmentManagerEnabled = prefs.getBoolean(PREF_ENVIRONMENT_MANAGER, false);
        this.activeAccountId = prefs.getString(PREF_ACTIVE_ACCOUNT_ID, "");
        // The "list_view" default keeps deviceView non-null for the view checks; a stored null
        // cannot come back because putString with null removes the key.
        this.deviceView = prefs.getString(PREF_DEVICE_VIEW, "list_view");
        this.showEnvironmentPicker = prefs.getBoolean(PREF_SHOW_ENVIRONMENT_PICKER, false);
        this.notificationSound = prefs.getString(PREF_NOTIFICATION_SOUND, "");
        this.addCameraEnabled = prefs.getBoolean(PREF_ADD_CAMERA, false);
        this.gdprConsented = prefs.getBoolean(PREF_GDPR_ACCEPTED, false);
        this.gdprLastDismissed = prefs.getLong(PREF_GDPR_LAST_DISMISSED, 0);
        this.gdprFeature = prefs.getBoolean(PREF_GDPR_FEED, false);
        this.showMyqWelcome = prefs.getBoolean(PREF_WELCOME_SCREEN, true);
        featureSelection = prefs.getString(PREF_FEATURE_SELECTION, "");
        // Restores the local flags saved last time, so hasLocalFeature answers from them after
        // load.
        serverConfig.addEnabledFlags(featureSelection);

        // Set last, so save stays disabled if any step above throws.
        loaded = true;
    }

    public void setFeatureOnboardingDisplayTime(long time)
    {
        this.featureOnboardingDisplayTime = time;
    }

    public synchronized void setPassword(String password)
    {
        this.password = password;
    }

    public synchronized void setPasscodeEnabled(boolean enabled)
    {
        passcodeEnabled = enabled;
    }

    public void setGdprLastDismissed(long time) {
        this.gdprLastDismissed = time;
    }

    public synchronized void setPasscode(String code)
    {
        this.passcode = code;
    }

    public synchronized void setFingerprintEnabled(boolean selected)
    {
        this.fingerprintEnabled = selected;
    }

    public synchronized boolean isLoginLaunch()
    {
        return loginLaunch;
    }

    public synchronized boolean isLoginAccount()
    {
        return loginAccount;
    }

    public synchronized void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public synchronized void setHasShownEula(boolean hasShownEula)
    {
        this.hasShownEula = hasShownEula;
    }

    public synchronized boolean isLoginDoor()
    {
        return loginDoor;
    }

    public void setDeviceView(String view)
    {
        this.deviceView = view;
        // Unlike most setters this persists at once; before load the save is skipped.
        save();
    }

    public void setFirstCameraTap(boolean tap)
    {
        this.firstCameraTap = tap;
    }

    /**
     * Server flags only; locally enabled flags are checked by hasLocalFeature.
     */
    public boolean isFeatureEnabled(String feature)
    {
        return serverConfig.hasServerFlag(feature);
    }

    public void setShowEnvironmentPicker(boolean showEnvironmentPicker) {
        this.showEnvironmentPicker = showEnvironmentPicker;
    }

    /**
     * Returns the username. If none is set, the plain stored username is taken over;
     * the plain value is cleared afterwards.
     *
     * @return Current username
     */
    public synchronized String getUsername()
    {
        // On the first call the plain username moves into keyUsername when that is empty, then is
        // cleared either way; later calls return keyUsername only, and the next save removes the
        // plain username key by putting null.
        if (TextUtils.isEmpty(keyUsername))
            keyUsername = username;
        username = null;
        return keyUsername;
    }

    public synchronized String getPassword()
    {
        return password;
    }

    public void addOnBoardingFeature(String feature)
    {
        // A substring test on the comma-separated list: from "none", adding "multiuser_main" gives
        // "none,multiuser_main", and a repeat call changes nothing. A name contained inside one
        // already listed counts as present. Nothing is saved here.
        if (!onBoardingFeature.contains(feature))
            this.onBoardingFeature = onBoardingFeature + "," + feature;
    }

    public void setGdprConsented(boolean consented) {
        this.gdprConsented = consented;
    }

    /**
     * @return Current passcode
     */
    public synchronized String getPasscode()
    {
        return passcode;
    }

    /**
     * Package-private, and saves at once.
     */
    void setActiveAccountId(String accountId) {
        this.activeAccountId = accountId;
        save();
    }

    public void setShowMyqWelcome(boolean showfeature) {
        this.showMyqWelcome = showfeature;
    }

    /**
     * If no user region is stored then it is considered to be '1'.
     *
     * @return return user region type from user preferences
     */
    public synchronized int getUserRegion()
    {
        return userRegion;
    }

    public void setNotificationSound(String sound)
    {
        notificationSound = sound;
    }

    public synchronized boolean isRememberLogin()
    {
        return rememberLogin;
    }

    public synchronized long getLastActive()
    {
        return lastActive;
    }

    /**
     * Reset login properties to a blank state and save.
     */
    public synchronized void reset()
    {
        // Fields not touched here, such as rememberLogin, region, EULA and GDPR consent, keep
        // their values and are saved as they are.
        setLoginFlag(0, false);
        setLoginFlag(1, false);
        setLoginFlag(2, false);

        username = keyUsername = password = passcode = null;
        fingerprintEnabled = passcodeEnabled = false;
        // With the salt null, the save below skips writing a salt; the next getEncryptionSalt call
        // makes a new one.
        encryptionSalt = null;
        deviceView = "list_view";
        // Local flags are cleared before save, so the feature selection saved next reflects the
        // cleared set.
        serverConfig.clearEnabledFlags();
        gdprLastDismissed = 0;
        save();
    }

    public synchronized boolean hasPasscodeLogin()
    {
        // Needs stored credentials or a current login, plus a non-null passcode with
        // passcodeEnabled; the getUsername call can move the plain username into keyUsername.
        return (((getUsername() != null && this.password != null) || loginManager.isLoggedIn()) && this.passcode != null && passcodeEnabled);
    }

    public synchronized boolean hasFingerprintLogin()
    {
        // Same credential test as hasPasscodeLogin, then fingerprintEnabled alone decides.
        return ((getUsername() != null && this.password != null) || loginManager.isLoggedIn()) && fingerprintEnabled;
    }

    /**
     * Get the relative / specific title that goes with the current login method.
     * Depending on which options are selected, it could be
     * Off, Passcode, Fingerprint, Email
     */
    public synchronized String getLoginTitle()
    {
        if(isLoginEnabled())
        {
            // Passcode wins over fingerprint when both are set; with any login flag on and neither
            // available, the title is email and password.
            if(hasPasscodeLogin())
                return context.getString(R.string.PasscodeTitle);
            else if(hasFingerprintLogin())
                return context.getString(R.string.Fingerprint);
            else
                return context.getString(R.string.Email_Password);
        }
        else
        {
            return context.getString(R.string.Off);
        }
    }

    /**
     * @return True if any of login options is enabled
     */
    public synchronized boolean isLoginEnabled()
    {
        return (loginAccount || loginDoor || loginLaunch);
    }

    /**
     * Clear the stored passcode.
     * Note: This also resets the passcode enabled flag.
     */
    public synchronized void clearPasscode()
    {
        // Persists at once; before load the save is skipped.
        passcode = null;
        passcodeEnabled = false;
        save();
    }

    /**
     *
     * @return Boolean array where idx:[0, 1, 2] matches the indexes of setLoginFlag.
     */
    public synchronized boolean[] getLoginFlags()
    {
        // A new array each call, so changing it does not alter the stored flags.
        boolean[] flags = new boolean[] { loginLaunch, loginAccount, loginDoor };
        return flags;
    }

    /**
     * Get the base url override.
     *
     * @return baseUrl
     */
    public synchronized String getBaseUrl()
    {
        return baseUrl;
    }

    public synchronized boolean isEulaShown()
    {
        return hasShownEula;
    }

    public boolean isFirstCameraTap()
    {
        return firstCameraTap;
    }

    public boolean isListView()
    {
        // Requires a non-null deviceView, which load, reset and setDeviceView with a non-null
        // value provide; the same holds for the grid and gallery checks.
        return deviceView.contentEquals("list_view");
    }

    public boolean isGridView()
    {
        return deviceView.contentEquals("grid_view");
    }

    public boolean isGalleryView()
    {
        return deviceView.contentEquals("gallery");
    }

    /**
     * Perform a string retrieve from the preference storage, given the key for the preference name.
     * Note: This also performs string decryption with the unsalted cipher.
     *
     * @param name Name of the preference to retrieve.
     * @return Preference value as a string.
     */
    private String getDecrypted(String name)
    {
        // Used only for legacy keys; passes decryptSoft the stored string, or null when the key is
        // absent.
        return cipher.decryptSoft(prefs.getString(name, null)); // unsalted method
    }
}
