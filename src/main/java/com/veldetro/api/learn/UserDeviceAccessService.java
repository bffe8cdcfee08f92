/*
 * Lists access types and revokes one by link id through the injected access-type API, starting
 * both requests with the caller's ApiVersion value.
 */
package com.veldetro.api.learn;

import com.veldetro.api2.ApiVersion;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.option.model.OptionList;
import com.veldetro.api.service.AccessTypeService;
import javax.inject.Inject;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class UserDeviceAccessService extends BaseApiService {

    @Inject
    AccessTypeService userDeviceAccessApi;

    public UserDeviceAccessService() {
        NetworkComponentHolder.getInstance().inject(this);
    }

    /**
     * Only the version is sent; the reply parses into OptionList.
     */
    public void getUserDeviceAccessList(ApiVersion version, Callback<OptionList> callback) {
        Call<ResponseBody> call = userDeviceAccessApi.getAccessTypes(version.value);
        executeCall(call, callback, OptionList.class, "getUserDeviceAccessList");
    }

    /**
     * linkId names the access link to revoke; no reply model is requested.
     */
    public void revokeUserDeviceAccess(ApiVersion version, String linkId, Callback<Void> callback) {
        Call<ResponseBody> call = userDeviceAccessApi.deleteAccessType(version.value, linkId);
        executeCall(call, callback, Void.class, "revokeUserDeviceAccess");
    }
}
