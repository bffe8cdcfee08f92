/*
 * Sends lock requests for an account, each starting with the caller's ApiVersion value, so one
 * instance can target any API version. Methods that take a string payload, name or action send it
 * as raw JSON via toJsonBody; the rest pass identifiers only. Every call goes through executeCall,
 * and only getMessage and lookupLocks ask for a reply model.
 */
package com.veldetro.api.learn;

import com.veldetro.api2.ApiVersion;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.api.command.CommandResponse;
import com.veldetro.api.command.LockList;
import javax.inject.Inject;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class LockService extends BaseApiService {

    @Inject
    com.veldetro.api.service.LockService lockApi;

    public LockService() {
        NetworkComponentHolder.getInstance().inject(this);
    }

    /**
     * Passes only identifiers, with no body, and requests no reply model.
     */
    public void getState(ApiVersion version,
                         String accountId,
                         String gatewayId,
                         Callback<Void> callback) {
        Call<ResponseBody> call = lockApi.setLockState(version.value, accountId, gatewayId);
        executeCall(call, callback, Void.class, "getState");

    }

    /**
     * commandId selects the command whose messages are fetched from that hub; the reply parses
     * into CommandResponse.
     */
    public void getMessage(ApiVersion version,
                           String accountId,
                           String hubId,
                           String commandId,
                           Callback<CommandResponse> callback) {
        Call<ResponseBody> call = lockApi.getLockMessages(version.value, accountId, hubId, commandId);
        executeCall(call, callback, CommandResponse.class, "getMessage");
    }

    /**
     * The types array is forwarded as-is; how several values are encoded in the request is left to
     * the API interface.
     */
    public void lookupLocks(ApiVersion version,
                            String accountId,
                            String[] types,
                            Callback<LockList> callback) {
        Call<ResponseBody> call = lockApi.lookupLocks(version.value, accountId, types);
        executeCall(call, callback, LockList.class, "lookupLocks");
    }

    /**
     * The name string is the entire JSON body, so it must already be JSON text.
     */
    public void addLock(ApiVersion version,
                        String accountId,
                        String name,
                        Callback<Void> callback) {
        Call<ResponseBody> call = lockApi
                .addLock(version.value, accountId, BaseApiService.toJsonBody(name));
        executeCall(call, callback, Void.class, "addLock");
    }

    /**
     * actionRequest is a JSON string, not a model object, and is sent verbatim to the gateway.
     */
    public void postMessage(ApiVersion version,
                            String accountId,
                            String gatewayId,
                            String actionRequest,
                            Callback<Void> callback) {
        Call<ResponseBody> call = lockApi.sendLockMessage(version.value, accountId, gatewayId,
                BaseApiService.toJsonBody(actionRequest));
        executeCall(call, callback, Void.class, "postMessage");

    }

    /**
     * Uses the same raw-JSON path as addLock, keyed by deviceId.
     */
    public void updateLock(ApiVersion version,
                           String accountId,
                           String deviceId,
                           String payload,
                           Callback<Void> callback) {
        Call<ResponseBody> call = lockApi
                .updateLock(version.value, accountId, deviceId, BaseApiService.toJsonBody(payload));
        executeCall(call, callback, Void.class, "updateLock");
    }

    /**
     * lockId and the account id identify the lock to delete; no body is sent.
     */
    public void removeLock(ApiVersion version,
                           String accountId,
                           String lockId,
                           Callback<Void> callback) {
        Call<ResponseBody> call = lockApi.deleteLock(version.value, accountId, lockId);
        executeCall(call, callback, Void.class, "removeLock");
    }

    /**
     * payload is sent as raw JSON to the hub named by hubId.
     */
    public void pairLockHub(ApiVersion version,
                           String accountId,
                           String hubId,
                           String payload,
                           Callback<Void> callback) {
        Call<ResponseBody> call = lockApi
                .pairLock(version.value, accountId, hubId, BaseApiService.toJsonBody(payload));
        executeCall(call, callback, Void.class, "pairLockHub");
    }
}
