/*
 * Handles the result of the revoke request. It clears the optional loading flag and reports one
 * success boolean to the caller's callback.
 */
package com.veldetro.api.client;

import android.arch.lifecycle.MutableLiveData;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.network.NetworkResponse;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RevokeAccessCallback extends Callback<Void> {
    final MutableLiveData<Boolean> loading;
    final Function1<? super Boolean, Unit> callback;

    RevokeAccessCallback(MutableLiveData<Boolean> loading, Function1<? super Boolean, Unit> callback) {
        this.loading = loading;
        this.callback = callback;
    }

    @Override
    public void onResponse(final NetworkResponse<Void> networkResponse) {
        if (loading != null) {
            loading.postValue(false);
        }
        // Success is decided by wrapping the response in ApiResponse. With a Void body, there is
        // no data to pass on.
        ApiResponse response = new ApiResponse(networkResponse);
        callback.invoke(response.isSuccess());
    }

    @Override
    public void onFailure(Throwable throwable) {
        AppLogger.log(AppLogger.LogLevel.ERROR, this, "Call to revokeUserDeviceAccess failed" + throwable.getMessage());
        if (loading != null) {
            loading.postValue(false);
        }
        // A thrown failure is logged and then reported as false, after the loading flag is
        // cleared.
        callback.invoke(false);
    }
}
