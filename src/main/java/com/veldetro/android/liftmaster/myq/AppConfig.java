/*
 * Picks the API environment once, when the class loads, by passing fixed build-type and flavor
 * strings to EnvironmentResolver. BuildFlags then answers build-level questions through static
 * methods. Most of them return constants. The debug, production, app-id and language-selection
 * answers come from the chosen environment. The server host is shared mutable static state: a host
 * stored through setEnvironment wins, and until then getHost and getServerName fall back to the
 * environment's host.
 */
package com.veldetro.android.liftmaster.myq;

import com.veldetro.api.ApiSettings.Environment;

public class AppConfig {
    /**
     * With "release" as the build type, EnvironmentResolver returns PRODUCTION; the flavor
     * argument is not read there.
     */
    public static final Environment ENVIRONMENT= EnvironmentResolver.getEnvironment("release", "acme");

    /**
     * What this build offers, and the server picked in the login screen's environment picker
     * (the environment's host until one is picked).
     */
    public static final class BuildFlags {
        /**
         * Null until setEnvironment is called; being static, one value serves the whole process.
         */
        private static String host;

        public static String getHost() {
            return host != null ? host : ENVIRONMENT.getHost();
        }

        /**
         * Passing null brings back the fallback to the environment's host.
         */
        public static void setEnvironment(String host) {
            BuildFlags.host = host;
        }

        public static String getServerName() {
            return getHost();
        }

        public static String getMyQApplicationId() {
            return ENVIRONMENT.getAppId();
        }

        public static boolean isDebug() {
            // Debug is simply the inverse of the environment's release flag, so with PRODUCTION it
            // depends on what that constant reports.
            return !ENVIRONMENT.isRelease();
        }

        public static boolean isProductionBuild() {
            return ENVIRONMENT.isProduction();
        }

        public static boolean isEnvironmentPickerEnabled() {
            return true;
        }

        public static boolean isWelcomeSkipped() {
            return false;
        }

        public static boolean isBrandedBuild() {
            return false;
        }

        public static boolean isRestrictedBuild() {
            return false;
        }

        public static boolean isPromotionBuild() {
            return false;
        }

        public static boolean isPartnerPromotionBuild() {
            return false;
        }

        public static boolean isStrongholdBuild() {
            return false;
        }

        public static boolean isStrongholdTestBuild() {
            return false;
        }

        public static boolean isInAppSignUpEnabled() {
            return false;
        }

        public static boolean isSignUpRedirectEnabled() {
            return true;
        }

        public static boolean isLanguageSelectionHidden() {
            return ENVIRONMENT.isLanguageSelectionHidden();
        }

        public static boolean isDeviceViewChoiceEnabled() {
            return true;
        }

        public static boolean isSinglePressLearn() {
            return false;
        }

        public static boolean showFindSerialButton() {
            return true;
        }

        public static boolean hasCommercialDevices() {
            return true;
        }

        public static boolean hidesLightControl() {
            return false;
        }

        public static boolean hidesLedRemote() {
            return false;
        }

        public static boolean usesAlternateBackgrounds() {
            return false;
        }
    }
}
