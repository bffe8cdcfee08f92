package com.veldetro.api;

/**
 * The cloud environments the app can talk to, with the host, the application credentials sent
 * with each request, and the features the build offers on that environment.
 */
public final class ApiSettings {

    public enum Environment {
        PRODUCTION("myqexternal.myqdevice.com", "myq-android-production", true),
        DEVELOPMENT("myqexternaldev.myqdevice.com", "myq-android-development", false);

        private final String host;
        private final String appId;
        private final boolean release;

        Environment(String host, String appId, boolean release) {
            this.host = host;
            this.appId = appId;
            this.release = release;
        }

        /** The system property "myq.host" (host[:port], e.g. 127.0.0.1:8080) points the app at another server, such as a test stand-in. */
        public String getHost() {
            return System.getProperty("myq.host", host);
        }

        public String getWebHost() {
            return getHost();
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appId + "-key";
        }

        public String getAppSecret() {
            return appId + "-secret";
        }

        public String getVersionName() {
            return "1.0";
        }

        public boolean isRelease() {
            return release;
        }

        public boolean isProduction() {
            return this == PRODUCTION;
        }

        /** The real servers use https; a stand-in set through "myq.host" speaks plain http. */
        public boolean isSecure() {
            return System.getProperty("myq.host") == null;
        }

        public boolean isSpecialBuild() {
            return false;
        }

        public boolean isUrgentNoticeEnabled() {
            return true;
        }

        public boolean isAmazonKeyEnabled() {
            return true;
        }

        public boolean isEuServer() {
            return false;
        }

        public boolean isEuTestServer() {
            return this == DEVELOPMENT;
        }

        public boolean isVeldetro() {
            return true;
        }

        public boolean isCraftsman() {
            return false;
        }

        public boolean isGooglePlayBuild() {
            return true;
        }

        public boolean usesMyQLogo() {
            return true;
        }

        public boolean hasSupportContact() {
            return true;
        }

        public boolean isExternalBrowserMode() {
            return false;
        }

        public boolean isLanguageSelectionHidden() {
            return false;
        }

        public boolean isSignUpMoved() {
            return false;
        }

        public boolean shouldRedirectSignUp() {
            return false;
        }

        public boolean isWorkLightErrorEnabled() {
            return true;
        }
    }

    private ApiSettings() {
    }
}
