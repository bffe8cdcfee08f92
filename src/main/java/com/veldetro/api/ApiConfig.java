package com.veldetro.api;

/**
 * Settings of the cloud API that do not depend on the environment.
 */
public final class ApiConfig {
    /**
     * Culture codes the cloud serves, as the language picker offers them; the first is the
     * fallback for any other device language.
     */
    public static final String[] languages = {"en", "de", "es", "fr", "nl"};
}
