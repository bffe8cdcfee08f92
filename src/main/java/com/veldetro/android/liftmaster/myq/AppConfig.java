package com.veldetro.android.liftmaster.myq;

import com.veldetro.api.ApiSettings.Environment;

public class AppConfig {
    /**
     * The literal "release" makes this always PRODUCTION, fixed when the class loads.
     */
    public static final Environment ENVIRONMENT= EnvironmentResolver.getEnvironment("release", "acme");
}
