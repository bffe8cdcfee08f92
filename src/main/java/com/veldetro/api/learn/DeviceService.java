/*
 * Wraps device, gateway and camera requests for one account. Each method gets a Call from the
 * injected device API and passes it to executeCall with the reply's model class. Methods that take
 * a payload or name string send it as raw JSON through toJsonBody, while the rest pass only
 * identifiers and numbers.
 */
package com.veldetro.api.learn;

import com.veldetro.api.client2.Callback;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.api.device.ClipList;
import com.veldetro.api.device.Device;
import com.veldetro.api.device.CameraRegistration;
import com.veldetro.api.device.DeviceList;
import com.veldetro.api.device.SessionInfo;
import com.veldetro.api.device.action.Action;
import javax.inject.Inject;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class DeviceService extends BaseApiService {

    @Inject
    com.veldetro.api.service.DeviceService deviceApi;

    public DeviceService() {
        NetworkComponentHolder.getInstance().inject(this);
    }

    /**
     * Unlike DeviceDetailsService's method of the same name, this takes no ApiVersion and logs
     * under the plain label.
     */
    public void getDeviceDetailsList(String accountId,
                                     Callback<DeviceList> callback) {
        Call<ResponseBody> call = deviceApi.getDevices(accountId);
        executeCall(call, callback, DeviceList.class, "getDeviceDetailsList");
    }

    /**
     * limit and fromDate are forwarded unchanged as ints; this method neither checks their ranges
     * nor converts fromDate.
     */
    public void getMivCameraEvents(String accountId, String deviceId, int limit, int fromDate,
                                   Callback<ClipList> callback) {
        Call<ResponseBody> call = deviceApi.getCameraEvents(accountId, deviceId, limit, fromDate);
        executeCall(call, callback, ClipList.class, "getMivCameraEvents");
    }

    public void deviceAction(String accountId,
                             String deviceId,
                             Action actionRequest,
                             Callback<Void> callback) {
        Call<ResponseBody> call = deviceApi.sendDeviceAction(accountId, deviceId, actionRequest);
        executeCall(call, callback, Void.class, "deviceAction");
    }

    /**
     * payload is sent verbatim as the JSON body, and the reply is parsed into the created Device.
     */
    public void registerGateway(String accountId,
                                String payload,
                                Callback<Device> callback) {
        Call<ResponseBody> call = deviceApi.addDevice(accountId, BaseApiService.toJsonBody(payload));
        executeCall(call, callback, Device.class, "registerGateway");
    }

    /**
     * The name string itself becomes the whole JSON body, so the caller passes JSON text rather
     * than a bare name.
     */
    public void updateDeviceName(String accountId,
                                 String deviceId,
                                 String name,
                                 Callback<Void> callback) {
        Call<ResponseBody> call = deviceApi.updateDevice(accountId, deviceId, BaseApiService.toJsonBody(name));
        executeCall(call, callback, Void.class, "updateDeviceName");
    }

    /**
     * Requests the camera stream and parses the reply as SessionInfo.
     */
    public void getMivCameraLogin(String accountId, String deviceId,
                                  Callback<SessionInfo> callback) {
        Call<ResponseBody> call = deviceApi.getCameraStream(accountId, deviceId);
        executeCall(call, callback, SessionInfo.class, "getMivCameraLogin");
    }

    public void removeDevice(String accountId, String deviceId,
                             Callback<Void> callback) {
        Call<ResponseBody> call = deviceApi.deleteDevice(accountId, deviceId);
        executeCall(call, callback, Void.class, "removeDevice");
    }

    /**
     * mac is forwarded with the account id; the reply parses into CameraRegistration.
     */
    public void getDeviceKeys(String accountId, String mac,
                              Callback<CameraRegistration> callback) {
        Call<ResponseBody> call = deviceApi.getIntellivisionDevice(accountId,mac);
        executeCall(call, callback, CameraRegistration.class, "getDeviceKeys");
    }

    /**
     * Posts the raw payload as JSON for the account; no reply model is requested.
     */
    public void registerIntellivisionCamera(String accountId, String payload,
                                            Callback<Void> callback) {
        Call<ResponseBody> call = deviceApi.updateIntellivisionDevices(accountId, BaseApiService.toJsonBody(payload));
        executeCall(call, callback, Void.class, "registerIntellivisionCamera");
    }
}
