/*
 * Static setters that overwrite the three shared fields BaseApiService normally gets from
 * injection. executeCall reads these fields each time it runs and again inside its callbacks, so a
 * swap also reaches requests already in flight.
 */
package com.veldetro.api.learn;

import com.veldetro.api.client2.Logger;
import com.veldetro.api.learn.benchmark.BenchmarkTracker;

public final class BaseServiceInjector {
    public static void setResponseInterceptor(BaseApiService instance,
                                              BenchmarkTracker responseInterceptor) {
        instance.responseInterceptor = responseInterceptor;
    }

    public static void setLogger(BaseApiService instance,
                                 Logger logger) {
        instance.logger = logger;
    }

    public static void setGson(BaseApiService instance, com.google.gson.Gson gson) {
        instance.gson = gson;
    }
}
