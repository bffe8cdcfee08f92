/*
 * Handles the result of the device-access list request. It first clears the optional loading flag,
 * then passes a success boolean and the returned OptionList to the caller's two-argument callback.
 */
package com.veldetro.api.client;

import android.arch.lifecycle.MutableLiveData;
import com.veldetro.logging.AppLogger;
import com.veldetro.api.client2.Callback;
import com.veldetro.option.model.OptionList;
import com.veldetro.api.network.NetworkResponse;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class GrantAccessCallback extends Callback<OptionList> {
    final MutableLiveData<Boolean> loading;
    final Function2<? super Boolean, ? super OptionList, Unit> callback;

    GrantAccessCallback(MutableLiveData<Boolean> loading, Function2<? super Boolean, ? super OptionList, Unit> callback) {
        this.loading = loading;
        this.callback = callback;
    }

    @Override
    public void onResponse(final NetworkResponse<OptionList> networkResponse) {
        if (loading != null) {
            // postValue is safe to call from any thread, whichever thread the response arrives on.
            loading.postValue(false);
        }
        // getData is forwarded whatever isSuccessful returns.
        callback.invoke(networkResponse.isSuccessful(), networkResponse.getData());
    }

    @Override
    public void onFailure(Throwable throwable) {
        AppLogger.log(AppLogger.LogLevel.ERROR, this, "Call to getUserDeviceAccess failed" + throwable.getMessage());
        if (loading != null) {
            loading.postValue(false);
        }
        // On a thrown failure the callback gets false and a null list.
        callback.invoke(false, null);
    }
}
