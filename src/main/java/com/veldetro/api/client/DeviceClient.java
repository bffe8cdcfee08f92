package com.veldetro.api.client;

import android.util.Log;

import com.veldetro.api.HttpRequest;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.HttpRequest.ResponseCallback;
import com.veldetro.api.RequestManager;
import com.veldetro.api.device.CameraRegistration;
import com.veldetro.api.device.SessionInfo;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.DeviceParser;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.features.iv_cameras.model.CameraEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call builds an HttpRequest from a method, an endpoint and a base path, then hands it to the
 * listener taken from RequestManager.
 */
public class DeviceClient {
    public interface DeviceDetailsCallback {
        void onGetDeviceDetailsListComplete(ApiResponse r, Device2[] devices);
    }

    public interface GatewayRegisteredCallback {
        void onRegisterGatewayComplete(ApiResponse r, GatewayDevice gateway);
    }

    public interface CameraRegisteredCallback {
        void onRegisterCameraComplete(CameraRegistration camera);
    }

    public interface CameraResultCallback {
        void onRegisterCameraComplete(ApiResponse r);
    }

    public interface MivEventsCallback {
        void onGetMivEventsListComplete(ApiResponse r, List<CameraEvent> events);
    }

    public interface MivLoginCallback {
        void onGetMivLoginComplete(ApiResponse r, SessionInfo sessionInfo);
    }

    public interface AttributeCallback {
        void onAttributeResult(String errorMessage, String returnCode, String myQDeviceId, String attributeName,
                               String attributeValue, String updateTime);
    }

    public interface SetAttributeCallback {
        void onSetDeviceAttributeComplete(String errorMessage, String returnCode, String myQDeviceId,
                                          String attributeName, String attributeValue, String updateTime);
    }

    private final RequestManager.RequestListener client;

    public DeviceClient() {
        // The listener is read once here, so this instance keeps using whatever listener was
        // current at construction.
        client = RequestManager.getListener();
    }

    /**
     * Get device details data for all devices on account
     *
     * @param token    Security token
     * @param callback The callback to receive the result
     */
    public void getDeviceDetailsList(final String token, final DeviceDetailsCallback callback) {
        AppLogger.debug(this, "getDeviceDetailsList");
        HttpRequest request = new HttpRequest("GET", "UserDeviceDetails/Get",
                "api/v4", new ResponseCallback() {
            @Override
            public void onComplete(ApiResponse response) {
                // Starts as an empty array, so a body that fails to parse still yields a non-null,
                // empty result.
                Device2[] devices = new Device2[0];
                try {
                    // A missing body makes toString throw. That exception, like any parse error,
                    // is caught below, logged, and leaves devices empty.
                    JSONObject json = new JSONObject(response.getJson().toString());
                    // The token is stored only after the body parses, so a parse failure leaves it
                    // unset on the response.
                    response.setSecurityToken(token);
                    DeviceParser parser = new DeviceParser();
                    devices = parser.parseDevices(json);
                } catch (Exception e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
                }
                // The callback is still invoked after a parse error, with the empty array.
                if (callback != null) {
                    callback.onGetDeviceDetailsListComplete(response, devices);
                }
            }
        });
        // This parameter is added after the callback is wired and before the request is
        // dispatched.
        request.addParam("filterOn", "true");
        client.onRequest(request);
    }

    public void registerCameraForDevice(final String deviceSerialCode, final CameraResultCallback callback) {
    }

    public void registerCamera(final String cameraId, final CameraRegisteredCallback callback) {
    }

    /**
     * Register gateway endpoint
     *
     * @param deviceSerialNo The device serial number.
     * @param callback       The callback to receive the result
     */
    public void registerGateway(String deviceSerialNo, final GatewayRegisteredCallback callback) {
        AppLogger.debug(this, "registerGateway s/n: " + deviceSerialNo);
        HttpRequest request = new HttpRequest("PUT", "Register", "api/v4/Gateway",
                new ResponseCallback() {
            @Override
            public void onComplete(ApiResponse response) {
                // gateway stays null when the response is unsuccessful.
                GatewayDevice gateway = null;
                try {
                    JSONObject json = new JSONObject(response.getJson().toString());
                    AppLogger.debug(DeviceClient.this, "Response: " + json);
                    if (response.isSuccess()) {
                        gateway = new GatewayDevice();
                        // parse the gateway from the JSON
                        JSONObject containerObject = json.getJSONObject("Gateway");
                        final String connectServerId = containerObject.optString("ConnectServerDeviceId");
                        // optInt yields 0 and optString yields "" for missing fields, so absent
                        // ids arrive as 0.
                        final int myqDeviceId = containerObject.optInt("MyQDeviceId");
                        final int myqTypeId = containerObject.optInt("MyQDeviceTypeId");
                        final String deviceName = containerObject.optString("name");
                        gateway.setName(deviceName);
                        gateway.setDeviceId(connectServerId);
                        gateway.setRank(myqDeviceId);
                        gateway.setVersion(myqTypeId);
                        // The default type must be set before the type check so that the check
                        // can override it.
                        gateway.setDeviceType("ethernetgateway");
                        // device types 15 and 16 belong to the Wi-Fi GDO gateway type
                        if (myqTypeId == 15 || myqTypeId == 16) {
                            gateway.setDeviceType("wifigdogateway");
                        }
                    }
                } catch (Exception e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
                }
                if (callback != null) {
                    callback.onRegisterGatewayComplete(response, gateway);
                }
            }
        });
        // If building the body fails, the error is logged and the request is still sent without
        // it.
        try {
            JSONObject json = new JSONObject();
            json.put("DeviceSerialCode", deviceSerialNo);
            json.put("DeviceSerialPassword", "DEVICE_SERIAL_PASSWORD");
            request.setResponse(json);
        } catch (JSONException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
        client.onRequest(request);
    }

    // region MIV

    public void getMivLogin(final String myqAccountId, final String deviceSerialNumber, final MivLoginCallback callback) {
    }

    public void getMivEvents(String myqAccountId, String deviceSerialNumber, int eventCount, int excludeDuplicateEvents, final MivEventsCallback callback) {
    }

    // endregion

    /**
     * Endpoint to remove a device from the account
     *
     * @param deviceId    the device id sent in the request body
     * @param myqDeviceId the device id appended to the endpoint
     * @param callback    the return callback
     */
    public void removeDevice(final String deviceId, final String myqDeviceId, final ResponseCallback callback) {
        AppLogger.debug(this, "removeDevice myqDeviceId: " + myqDeviceId);
        // myqDeviceId is concatenated unencoded, so a null value becomes the literal text "null"
        // in the path.
        String endpoint = "UserDevice/DeleteUserDevice/" + myqDeviceId;
        HttpRequest request = new HttpRequest("DELETE", endpoint,
                "api/v4", new ResponseCallback() {
            @Override
            public void onComplete(ApiResponse response) {
                if (callback != null) {
                    callback.onComplete(response);
                }
            }
        });
        try {
            JSONObject json = new JSONObject();
            // deviceId travels in the body, while myqDeviceId is in the path.
            json.put("DeviceId", deviceId);
            request.setResponse(json);
        } catch (JSONException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
        client.onRequest(request);
    }

    /**
     * Get a single device attribute
     *
     * @param deviceId      the device id, passed back to the callback
     * @param myqDeviceId   the server device id, sent as a request parameter
     * @param attributeName the attribute name (DoorState, etc)
     * @param callback      the return callback
     */
    public void getDeviceAttribute(final String deviceId, int myqDeviceId, final String attributeName,
                                   final AttributeCallback callback) {
        AppLogger.debug(this, "getDeviceAttribute myqDeviceId: " + myqDeviceId);
        HttpRequest request = new HttpRequest("GET", "DeviceAttribute/getDeviceAttribute", "api/v4",
                new ResponseCallback() {
            @Override
            public void onComplete(ApiResponse r) {
                // If the body cannot be parsed, the error is only logged and the callback is not
                // invoked; the attribute poller asks again on its next tick.
                try {
                    JSONObject json = new JSONObject(r.getJson().toString());
                    if (callback != null)
                        callback.onAttributeResult(r.getErrorMessage(), r.getReturnCode(), deviceId, attributeName,
                                json.optString("AttributeValue"), json.optString("UpdatedTime"));
                } catch (Exception e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
                }
            }
        });
        // myqDeviceId is sent as its decimal string form.
        request.addParam("myQDeviceId", String.valueOf(myqDeviceId));
        request.addParam("attributeName", attributeName);
        client.onRequest(request);
    }

    /**
     * Update any device attribute
     *
     * @param deviceId       the MyQ internal device id
     * @param myqDeviceId    the server specific device id
     * @param attributeName  The attribute name
     * @param attributeValue Value to update
     * @param callback       The callback for the response
     */
    public void setDeviceAttribute(final String deviceId, final int myqDeviceId, final String attributeName,
                                   final String attributeValue, final SetAttributeCallback callback) {
        AppLogger.debug(this, "setDeviceAttribute " + attributeName);
        HttpRequest request = new HttpRequest("PUT", "DeviceAttribute/PutDeviceAttribute", "api/v4",
                new ResponseCallback() {
            @Override
            public void onComplete(ApiResponse r) {
                // Unlike getDeviceAttribute, a parse failure still invokes the callback, with a
                // null update time, so a rename waiting on it is answered.
                String updateTime = null;
                try {
                    JSONObject json = new JSONObject(r.getJson().toString());
                    updateTime = json.optString("UpdatedTime");
                } catch (Exception e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
                }
                if (callback != null)
                    callback.onSetDeviceAttributeComplete(r.getErrorMessage(), r.getReturnCode(), deviceId, attributeName,
                            attributeValue, updateTime);
            }
        });
        try {
            JSONObject json = new JSONObject();
            // The body carries the same three values as the method arguments.
            json.put("myQDeviceId", myqDeviceId);
            json.put("attributeName", attributeName);
            json.put("AttributeValue", attributeValue);
            request.setResponse(json);
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
        client.onRequest(request);
    }
}
