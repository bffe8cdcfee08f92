/*
 * Sends app screen views and flow events to Firebase Analytics through one shared instance. obtain
 * creates that instance on first use through the nested Companion, while getInstance only returns
 * whatever was already created or set, so it yields null before then. Screen and event names come
 * from the AnalyticsEvents enums, and several methods rewrite the "wgdo" part of those names for
 * other device types before logging. Most events carry the screen name as a Bundle parameter, and
 * the mapping methods pick a screen for a flow event and then hand off to logEventWithScreen.
 */
package com.veldetro.myq.features.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.features.analytics.AnalyticsEvents.FlowEvent;
import com.veldetro.myq.features.analytics.AnalyticsEvents.LedStatus;
import com.veldetro.myq.features.analytics.AnalyticsEvents.ParameterKey;
import com.veldetro.myq.features.analytics.AnalyticsEvents.ScreenName;
import com.veldetro.myq.features.analytics.AnalyticsEvents.WallControlModel;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AppAnalytics {

    /**
     * Shared instance, written by Companion.getInstance and setInstance and read by getInstance.
     */
    private static AppAnalytics instance;
    /**
     * Single holder object whose getInstance does the lazy creation.
     */
    public static final Companion Companion = new Companion();
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Collection is switched on in the constructor, so events are sent without any further setup
     * call.
     */
    private AppAnalytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    /**
     * Creates nothing: returns null until obtain or setInstance has run.
     */
    public static final AppAnalytics getInstance() {
        return instance;
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context is passed.
     */
    public static final AppAnalytics obtain(Context context) {
        return Companion.getInstance(context);
    }

    /**
     * Replaces the shared instance; passing null makes the next obtain build a new one.
     */
    public static final void setInstance(AppAnalytics appAnalytics) {
        instance = appAnalytics;
    }

    /**
     * value is an ordinal into LedStatus, so 0 picks the first constant; a value outside 0 to
     * length minus one throws ArrayIndexOutOfBoundsException after the current screen is set but
     * before the event is logged.
     */
    public final void logDeviceLed(Activity activity, int value, String devType) {
        String screenString = ScreenName.ERROR_WGDO_COLOR.getValue();
        String eventString = FlowEvent.ERROR_WGDO_COLOR.getValue();
        // Names are defined for "wgdo"; other device types use their own name instead
        switch (devType.hashCode()) {
            // Each case tests the hash and then equals, so only an exact match renames. "hub" and
            // "smarthub" both become "smarthub", and any other type keeps the names unchanged. A
            // null devType throws at hashCode.
            case -600752500:
                if (devType.equals("smarthub")) {
                    screenString = screenString.replace("wgdo", "smarthub");
                    eventString = eventString.replace("wgdo", "smarthub");
                    break;
                }
                break;
            case 103669:
                if (devType.equals("hub")) {
                    screenString = screenString.replace("wgdo", "smarthub");
                    eventString = eventString.replace("wgdo", "smarthub");
                    break;
                }
                break;
            case 1342256642:
                if (devType.equals("wifirjo")) {
                    screenString = screenString.replace("wgdo", "rjo");
                    eventString = eventString.replace("wgdo", "rjo");
                    break;
                }
                break;
        }
        // The screen is set under the rewritten name, so it matches the SCREEN_NAME parameter sent
        // with the event.
        this.firebaseAnalytics.setCurrentScreen(activity, screenString, null);
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsEvents.ParameterKey.SCREEN_NAME.getValue(), screenString);
        LedStatus[] values = LedStatus.values();
        bundle.putString(AnalyticsEvents.ParameterKey.LED_COLOR.getValue(), values[value].getValue());
        this.firebaseAnalytics.logEvent(eventString, bundle);
    }

    /**
     * Always logs without the extra parameter, because the mask 16 makes
     * logScreenEventWithDefaults clear the key.
     */
    public final void logScreenEvent(Activity activity, FlowEvent flowEvent, ScreenName screenName, String str) {
        logScreenEventWithDefaults(this, activity, flowEvent, screenName, str, null, 16, null);
    }

    /**
     * Uses the same device-type renaming as logDeviceLed. String.replace changes every match, so
     * with "wifirjo" a name like a_wgdo_b_wgdo becomes a_rjo_b_rjo.
     */
    public final void logScreenEventWithParams(Activity activity, FlowEvent flowEvent, ScreenName screenName, String str, ParameterKey parameterKey) {
        String screenString = screenName.getValue();
        String eventString = flowEvent.getValue();
        // Names are defined for "wgdo"; other device types use their own name instead
        switch (str.hashCode()) {
            case -600752500:
                if (str.equals("smarthub")) {
                    screenString = screenString.replace("wgdo", "smarthub");
                    eventString = eventString.replace("wgdo", "smarthub");
                    break;
                }
                break;
            case 103669:
                if (str.equals("hub")) {
                    screenString = screenString.replace("wgdo", "smarthub");
                    eventString = eventString.replace("wgdo", "smarthub");
                    break;
                }
                break;
            case 1342256642:
                if (str.equals("wifirjo")) {
                    screenString = screenString.replace("wgdo", "rjo");
                    eventString = eventString.replace("wgdo", "rjo");
                    break;
                }
                break;
        }
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        firebaseAnalytics.setCurrentScreen(activity, screenString, null);
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsEvents.ParameterKey.SCREEN_NAME.getValue(), screenString);
        // The PARAMETERS entry is added only when a key is given; a null key logs just the screen
        // name.
        if (parameterKey != null) {
            bundle.putString(AnalyticsEvents.ParameterKey.PARAMETERS.getValue(), parameterKey.getValue());
        }
        this.firebaseAnalytics.logEvent(eventString, bundle);
    }

    /**
     * Only bit 16 of i is examined, and other bits have no effect. A key passed with that bit set
     * is discarded.
     */
    public static void logScreenEventWithDefaults(AppAnalytics appAnalytics, Activity activity, FlowEvent flowEvent, ScreenName screenName, String str, ParameterKey parameterKey, int i, Object obj) {
        // Bit 16 set: the parameter key was not given
        if ((i & 16) != 0) {
            parameterKey = null;
        }
        appAnalytics.logScreenEventWithParams(activity, flowEvent, screenName, str, parameterKey);
    }

    /**
     * Only sets the current screen: no event is logged and no device renaming applies.
     */
    public final void logScreenView(Activity activity, ScreenName screenName) {
        firebaseAnalytics.setCurrentScreen(activity, screenName.getValue(), null);
    }

    /**
     * Same renaming as logScreenEventWithParams, but only the screen name is changed and set;
     * nothing goes through logEvent.
     */
    public final void logDeviceScreenView(Activity activity, ScreenName screenName, String str) {
        String screenString = screenName.getValue();
        // Names are defined for "wgdo"; other device types use their own name instead
        switch (str.hashCode()) {
            case -600752500:
                if (str.equals("smarthub")) {
                    screenString = screenString.replace("wgdo", "smarthub");
                    break;
                }
                break;
            case 103669:
                if (str.equals("hub")) {
                    screenString = screenString.replace("wgdo", "smarthub");
                    break;
                }
                break;
            case 1342256642:
                if (str.equals("wifirjo")) {
                    screenString = screenString.replace("wgdo", "rjo");
                    break;
                }
                break;
        }
        firebaseAnalytics.setCurrentScreen(activity, screenString, null);
    }

    /**
     * Start events map to the sign-up/sign-in screen and the get-started, compatibility-check and
     * welcome events to the welcome screen. Any other event is not logged under its own name: the
     * WELCOME event is logged instead, with no parameters.
     */
    public final void logAuthEvent(FlowEvent flowEvent) {
        ScreenName screenName;
        switch (flowEvent) {
            case SIGN_UP_START:
            case SIGN_IN_START:
                screenName = ScreenName.SIGN_UP_SIGN_IN;
                break;
            case GET_STARTED:
            case COMP_CHECK:
            case WELCOME:
                screenName = ScreenName.WELCOME;
                break;
            default:
                firebaseAnalytics.logEvent(FlowEvent.WELCOME.getValue(), (Bundle) null);
                return;
        }
        logEventWithScreen(flowEvent, screenName);
    }

    /**
     * Shared sink for the mapping methods: logs the event under its own value with the screen name
     * as its only parameter.
     */
    public final void logEventWithScreen(FlowEvent flowEvent, ScreenName screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsEvents.ParameterKey.SCREEN_NAME.getValue(), screenName.getValue());
        firebaseAnalytics.logEvent(flowEvent.getValue(), bundle);
    }

    /**
     * Unlike the other device-aware methods, only "wifirjo" renames here, so "hub" and "smarthub"
     * keep "wgdo". Comparing from the literal side lets a null str pass through unchanged.
     */
    public final void logWallControlEvent(FlowEvent flowEvent, WallControlModel wallControlModel, String str) {
        String screenString;
        // Only the two setup events have their own screen; any other event is logged with the NONE
        // screen.
        switch (flowEvent) {
            case SETUP_WGDO_WALL_CONTROL:
                screenString = AnalyticsEvents.ScreenName.SETUP_WGDO_WALL_CONTROL.getValue();
                break;
            case SETUP_WGDO_WIFI:
                screenString = AnalyticsEvents.ScreenName.SETUP_WGDO_WIFI.getValue();
                break;
            default:
                screenString = AnalyticsEvents.ScreenName.NONE.getValue();
                break;
        }
        String eventString = flowEvent.getValue();
        if ("wifirjo".equals(str)) {
            eventString = eventString.replace("wgdo", "rjo");
            screenString = screenString.replace("wgdo", "rjo");
        }
        Bundle parameters = new Bundle();
        parameters.putString(AnalyticsEvents.ParameterKey.SCREEN_NAME.getValue(), screenString);
        // wallControlModel is read unconditionally, so it must not be null.
        parameters.putString(AnalyticsEvents.ParameterKey.WALL_CONTROL.getValue(), wallControlModel.getValue());
        this.firebaseAnalytics.logEvent(eventString, parameters);
    }

    /**
     * Only the three sign-in events are sent. Anything else is written to the app log as an error
     * and never reaches Firebase.
     */
    public final void logSignInEvent(FlowEvent flowEvent) {
        switch (flowEvent) {
            case REMEMBER_ME:
            case FORGOT_PASSWORD:
            case SIGN_IN_COMPLETE:
                logEventWithScreen(flowEvent, ScreenName.SIGN_IN);
                return;
            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, this, "Invalid event: " + flowEvent.getValue());
                return;
        }
    }

    /**
     * Ties each compatibility event to the screen it fires from. COMP_CH_BUY_NOW and
     * COMP_LM_BUY_NOW go to home-bridge screens, while CH_, LM_ and CM_BUY_NOW go to smart-hub
     * screens. Unlisted events are still logged, with the NONE screen.
     */
    public final void logCompatibilityEvent(FlowEvent flowEvent) {
        ScreenName screenName;
        switch (flowEvent) {
            case COMP_CH_PRODUCTS:
            case COMP_LM_PRODUCTS:
            case COMP_MERLIN_PRODUCTS:
            case COMP_OTHER_PRODUCTS:
            case COMP_CM_PRODUCTS:
                screenName = ScreenName.COMP_PRODUCT_LIST;
                break;
            case COMP_CH_WIFI:
            case COMP_CH_WIFI_NO:
                screenName = ScreenName.COMP_CH_WIFI;
                break;
            case COMP_CH_GET_STARTED:
                screenName = ScreenName.COMP_CH_GET_STARTED;
                break;
            case COMP_CH_MYQ_LOGO_YES:
                screenName = ScreenName.COMP_CH_MYQ_LOGO;
                break;
            case COMP_CH_BUY_NOW:
                screenName = ScreenName.COMP_CH_HOME_BRIDGE;
                break;
            case CH_BUY_NOW:
                screenName = ScreenName.COMP_CH_SMART_HUB;
                break;
            case COMP_LM_WIFI:
            case COMP_LM_WIFI_NO:
                screenName = ScreenName.COMP_LM_WIFI;
                break;
            case COMP_LM_GET_STARTED:
                screenName = ScreenName.COMP_LM_GET_STARTED;
                break;
            case COMP_LM_MYQ_LOGO_YES:
                screenName = ScreenName.COMP_LM_MYQ_LOGO;
                break;
            case COMP_LM_BUY_NOW:
                screenName = ScreenName.COMP_LM_HOME_BRIDGE;
                break;
            case LM_BUY_NOW:
                screenName = ScreenName.COMP_LM_SMART_HUB;
                break;
            case COMP_MERLIN_GET_STARTED:
                screenName = ScreenName.COMP_MERLIN_GET_STARTED;
                break;
            case COMP_CM_WIFI:
            case COMP_CM_WIFI_NO:
                screenName = ScreenName.COMP_CM_WIFI;
                break;
            case CM_BUY_NOW:
                screenName = ScreenName.COMP_CM_SMART_HUB;
                break;
            case COMP_CM_GET_STARTED:
                screenName = ScreenName.COMP_CM_GET_STARTED;
                break;
            default:
                screenName = ScreenName.NONE;
                break;
        }
        logEventWithScreen(flowEvent, screenName);
    }

    /**
     * Both Amazon Key methods pass any event through with a fixed screen, without checking which
     * event it is.
     */
    public final void logAmazonKeyDeviceSetup(FlowEvent flowEvent) {
        logEventWithScreen(flowEvent, ScreenName.AMAZON_KEY_DEVICE_SETUP);
    }

    public final void logAmazonKeyAuthorization(FlowEvent flowEvent) {
        logEventWithScreen(flowEvent, ScreenName.AMAZON_KEY_AUTHORIZATION);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Builds the instance only when none exists, using the context given on that call.
         */
        public final AppAnalytics getInstance(Context context) {
            if (instance == null) {
                instance = new AppAnalytics(context);
            }
            AppAnalytics appAnalytics = instance;
            return appAnalytics;
        }
    }
}
