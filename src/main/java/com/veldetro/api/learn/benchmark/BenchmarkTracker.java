/*
 * Measures how long each Retrofit call takes and logs the HTTP method, status code, URL and
 * elapsed seconds through the supplied Logger. recordStart must run before recordEnd for the same
 * call, because timings are keyed by the call's toString() in a concurrent map.
 */
package com.veldetro.api.learn.benchmark;

import com.veldetro.api.client2.Logger;

import retrofit2.Call;
import retrofit2.Response;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class BenchmarkTracker {

    private final ConcurrentHashMap<String, Long> timings = new ConcurrentHashMap<>();

    private final Logger logger;

    public BenchmarkTracker(final Logger logger) {
        this.logger = logger;
    }

    public <T> void recordStart(final Call<T> call) {
        timings.put(call.toString(), System.currentTimeMillis());
    }

    public <T> void recordEnd(final Call<T> call, final Response<T> response) {
        // remove means each start is logged at most once, and an end with no matching start logs
        // nothing.
        final Long start = timings.remove(call.toString());
        if(start != null) {
            // For example, 1250 ms elapsed gives 1.250.
            final float processingTime = (System.currentTimeMillis() - start) / 1000f;
            // A null response marks a failed call and is logged with code -1 and a FAILED prefix.
            final int httpCode = (response != null ? response.code() : -1);
            if(response != null) {
                logger.info("Benchmark", String.format(Locale.US, "%s httpCode=%d url=%s time(sec)=%.3f",
                        call.request().method(), httpCode, call.request().url().toString(), processingTime));
            } else {
                logger.info("Benchmark", String.format(Locale.US, "FAILED!!! %s httpCode=%d url=%s time(sec)=%.3f",
                        call.request().method(), httpCode, call.request().url().toString(), processingTime));
            }
        }
    }
}
