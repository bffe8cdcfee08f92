/*
 * Maps a build type to an API environment: "release" in any letter case gives PRODUCTION, anything
 * else DEVELOPMENT, and the flavor is not read.
 */
package com.veldetro.android.liftmaster.myq;

import com.veldetro.api.ApiSettings.Environment;

public class EnvironmentResolver {

    public static Environment getEnvironment(String buildType, String productFlavor) {

        if (buildType.equalsIgnoreCase("release")) {
            return Environment.PRODUCTION;

        } else {
            return Environment.DEVELOPMENT;
        }

    }
}
