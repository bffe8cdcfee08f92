package com.veldetro.api.client;

import android.arch.lifecycle.MutableLiveData;
import com.veldetro.api2.ApiVersion;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.option.model.OptionList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Starts device-access requests through the session service. The results are handed to
 * GrantAccessCallback or RevokeAccessCallback, which report them through the caller's callback.
 */
public final class DeviceAccessManager {

    private final ApiServices networkFramework;

    public DeviceAccessManager(ApiServices networkFramework) {
        this.networkFramework = networkFramework;
    }

    /**
     * Requests the user's device access.
     *
     * @param apiVersion     the {@link ApiVersion}; the request always uses {@code v5_3}
     * @param loading        optional loading state
     * @param callback       the callback to execute on completion.
     */
    public final void getUserDeviceAccess(ApiVersion apiVersion,
                                          MutableLiveData<Boolean> loading,
                                          final Function2<? super Boolean, ? super OptionList, Unit> callback) {
        // A null loading is allowed. When one is given, it gets true here and false in both
        // callback paths, before the caller's callback runs.
        if (loading != null) {
            loading.setValue(true);
        }
        networkFramework.getSessionService()
                .getUserDeviceAccessList(ApiVersion.v5_3, new GrantAccessCallback(loading, callback));
    }

    /**
     * Revokes the device access.
     *
     * @param apiVersion     the {@link ApiVersion}; the request always uses {@code v5_3}
     * @param userDeviceId   required device id to be revoked
     * @param loading        optional loading state
     * @param callback       the callback to execute on completion.
     */
    public final void revokeUserDeviceAccess(ApiVersion apiVersion,
                                             String userDeviceId,
                                             MutableLiveData<Boolean> loading,
                                             final Function1<? super Boolean, Unit> callback) {
        if (loading != null) {
            loading.setValue(true);
        }
        // userDeviceId is passed on unchanged, and the outcome reaches callback as a single
        // Boolean.
        networkFramework.getSessionService().revokeUserDeviceAccess(ApiVersion.v5_3, userDeviceId,
                new RevokeAccessCallback(loading, callback));
    }
}
