/*
 * Holds the API client settings, assembled through Builder and then read by the networking code.
 * Most string getters pass through orDefault, so an unset or empty value comes back as the
 * Builder's defaultValue; getToken and getAccessToken return their raw fields. Token, access
 * token, region, locale, validation flag and default value stay mutable after construction, and
 * TokenAuthenticator writes new tokens into the shared instance. Headers, timeouts and the cache,
 * log and secure flags are public final.
 */
package com.veldetro.api.client2;

import android.text.TextUtils;

import java.util.Map;

/**
 *
 * Client configuration.
 */
public final class ClientConfig
{
    /**
     * Only some fields have setters; the rest, such as appKey, userAgent and logEnabled, keep null
     * or false, so the matching ClientConfig getters fall back to defaultValue.
     */
    public static class Builder
    {
        private String defaultValue;
        private String token;
        private String accessToken;
        private String appKey;
        private String appSecret;
        private String userAgent;
        private String locale;
        private String language;
        private String country;
        private String timeZone;
        private String platform;
        private String deviceId;
        private String osVersion;
        private String appVersion;
        private String region;
        private Map<String, String> headers;
        /**
         * Both timeouts are 20 unless a setter overrides them.
         */
        private int connectTimeout = 20;
        private int readTimeout = 20;
        private boolean cacheEnabled = false;
        private boolean logEnabled = false;
        private boolean validated = false;
        private boolean secure = false;

        /**
         * defaultValue and secure are the only inputs the constructor requires.
         */
        public Builder(String defaultValue, boolean secure)
        {
            this.defaultValue = defaultValue;
            this.secure = secure;
        }

        public Builder setConnectTimeout(int connectTimeout)
        {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setAccessToken(String accessToken)
        {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * The map is stored by reference and exposed as the public headers field, so later changes
         * the caller makes to it show through.
         */
        public Builder setHeaders(Map<String, String> headers)
        {
            this.headers = headers;
            return this;
        }

        public Builder setCacheEnabled(boolean cacheEnabled)
        {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        /**
         * Each call creates a new ClientConfig from the builder's current values, so one builder
         * can produce several configs.
         */
        public ClientConfig build()
        {
            return new ClientConfig(this);
        }

        public Builder setReadTimeout(int readTimeout)
        {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setLocale(String locale)
        {
            this.locale = locale;
            return this;
        }

        public Builder setValidated(boolean validated)
        {
            this.validated = validated;
            return this;
        }

        public Builder setAppVersion(String appVersion)
        {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setRegion(String region)
        {
            this.region = region;
            return this;
        }
    }

    private String token;
    private String accessToken;
    private String appKey;
    private String appSecret;
    private String userAgent;
    private String locale;
    private String language;
    private String country;
    private String timeZone;
    private String platform;
    private String deviceId;
    private String osVersion;
    private String appVersion;
    private String region;
    public final Map<String, String> headers;
    public final int connectTimeout;
    public final int readTimeout;
    public final boolean cacheEnabled;
    public final boolean logEnabled;
    private String defaultValue;
    private boolean validated;
    public final boolean secure;

    /**
     * Copies every builder field; being public, it also accepts a Builder directly, without
     * build().
     */
    public ClientConfig(Builder builder)
    {
        this.token = builder.token;
        this.accessToken = builder.accessToken;
        defaultValue = builder.defaultValue;
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.userAgent = builder.userAgent;
        this.locale = builder.locale;
        this.language = builder.language;
        this.country = builder.country;
        this.timeZone = builder.timeZone;
        this.platform = builder.platform;
        this.deviceId = builder.deviceId;
        this.osVersion = builder.osVersion;
        this.appVersion = builder.appVersion;
        this.region = builder.region;
        this.headers = builder.headers;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.cacheEnabled = builder.cacheEnabled;
        this.logEnabled = builder.logEnabled;
        this.validated = builder.validated;
        this.secure = builder.secure;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike: with appKey null, getAppKey returns
     * defaultValue, while an appKey of "k" is returned as is.
     */
    private String orDefault(String value)
    {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    /**
     * validated picks which token TokenAuthenticator refreshes: false means the SecurityToken,
     * true the OAuth access token.
     */
    public void setValidated(boolean validated)
    {
        this.validated = validated;
    }

    public boolean isValidated()
    {
        return validated;
    }

    /**
     * Not passed through orDefault, so this is null until setToken stores a value.
     */
    public String getToken()
    {
        return token;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    /**
     * Also returned raw; null unless set on the builder or through setAccessToken.
     */
    public String getAccessToken()
    {
        return accessToken;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public String getAppKey()
    {
        return orDefault(appKey);
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    public String getAppSecret()
    {
        return orDefault(appSecret);
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public String getUserAgent()
    {
        return orDefault(userAgent);
    }

    public String getLocale()
    {
        return orDefault(locale);
    }

    public String getLanguage()
    {
        return orDefault(language);
    }

    public String getCountry()
    {
        return orDefault(country);
    }

    public String getTimeZone()
    {
        return orDefault(timeZone);
    }

    public String getPlatform()
    {
        return orDefault(platform);
    }

    public String getDeviceId()
    {
        return orDefault(deviceId);
    }

    public String getOsVersion()
    {
        return orDefault(osVersion);
    }

    public String getAppVersion()
    {
        return orDefault(appVersion);
    }

    public String getRegion()
    {
        return orDefault(region);
    }
}
