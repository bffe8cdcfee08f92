/*
 * Base for every service here. The constructor injects a logger, a benchmark tracker and Gson, and
 * executeCall runs a Retrofit call asynchronously, times it and turns the raw body into the
 * caller's model type. Subclasses build a Call and pass it with a target class and a label.
 */
package com.veldetro.api.learn;

import com.veldetro.api.client2.Callback;
import com.veldetro.api.client2.Logger;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.api.learn.benchmark.BenchmarkTracker;
import com.veldetro.api.network.NetworkResponse;
import javax.inject.Inject;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class BaseApiService {

    @Inject
    BenchmarkTracker responseInterceptor;
    @Inject
    Logger logger;
    @Inject
    com.google.gson.Gson gson;

    /**
     * getClass() yields the runtime subclass, so logs are tagged "DeviceService", say, rather than
     * "BaseApiService".
     */
    private String tag = getClass().getSimpleName();

    public BaseApiService() {
        NetworkComponentHolder.getInstance().inject(this);
    }

    /**
     * Sends the string verbatim as UTF-8 JSON with no serialization, so callers must pass
     * already-formed JSON text.
     */
    static RequestBody toJsonBody(String jsonString) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonString);
    }

    <T> void executeCall(Call<ResponseBody> call, final Callback<T> callback,
                         final Class<T> clazz, String method) {
        logger.info(tag, "Make API call: " + method);
        responseInterceptor.recordStart(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                responseInterceptor.recordEnd(call, response);
                logger.debug(tag, "onResponse: " + response.toString());
                // If building NetworkResponse or the caller's onResponse throws, onFailure
                // receives that exception, so a callback may see onFailure after its onResponse
                // has begun.
                try {
                    callback.onResponse(new NetworkResponse<>(
                            response, clazz, gson, logger));
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure yields no Response, so the tracker is given null.
                responseInterceptor.recordEnd(call, null);
                logger.error(tag, "onFailure: " + t.getMessage());
                callback.onFailure(t);
            }
        });
    }

}
