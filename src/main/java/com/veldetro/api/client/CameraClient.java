package com.veldetro.api.client;

import android.text.TextUtils;
import android.util.Log;

import com.veldetro.api.HttpRequest;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.HttpRequest.ResponseCallback;
import com.veldetro.api.RequestManager;
import com.veldetro.api.partner.Partner;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.type.NestCamDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous client to manage camera devices and partners
 */
public class CameraClient {

    private final RequestManager.RequestListener requestQueue = RequestManager.getListener();

    /**
     * Interface definition for a callback to get camera list.
     */
    public interface CameraListCallback {
        /**
         * Called when getCameras request completed
         *
         * @param succeeded    true if request completed successfully, false otherwise
         * @param errorMessage error message of the request
         * @param cameraList   the list of camera devices
         */
        void onComplete(boolean succeeded, String errorMessage, List<NestCamDevice> cameraList);
    }

    private static void notifyComplete(CameraListCallback callback, ApiResponse response) {
        if (callback != null) {
            callback.onComplete(response.isSuccess(), response.getErrorMessage(), null);
        }
    }

    private void parseZones(NestCamDevice camera, JSONObject zoneMap) {
        Iterator<String> zoneIter = zoneMap.keys();
        while (zoneIter.hasNext()) {
            NestCamDevice.Zone zoneObj = new NestCamDevice.Zone();
            String key = zoneIter.next();
            zoneObj.setId(key);
            JSONObject zone = zoneMap.optJSONObject(key);
            if (zone != null) {
                zoneObj.setName(zone.optString("name"));
                zoneObj.setActive(zone.optBoolean("notifications_enabled"));
            }
            camera.addZone(zoneObj);
        }
    }

    private void parseCameras(List<NestCamDevice> cameras, JSONObject map) {

        Iterator<String> iter = map.keys();

        while (iter.hasNext()) {
            NestCamDevice camera = new NestCamDevice();
            String key = iter.next();
            camera.setGatewayId(key);
            JSONObject cameraObj = map.optJSONObject(key);

            if (cameraObj != null) {
                camera.setStringAttribute("name", cameraObj.optString("name"));
                camera.setName(cameraObj.optString("name"));
                camera.setStreaming(cameraObj.optBoolean("notifications_enabled"));
                JSONObject zoneObj = cameraObj.optJSONObject("zones");
                if ((zoneObj != null) && (zoneObj.length() > 0)) {
                    parseZones(camera, zoneObj);
                }
            }
            cameras.add(camera);
        }
    }

    /**
     * Asynchronously retrieves list of camera devices.
     *
     * @param callback optional callback to be notified of request completion,
     *                 with updated list of devices.
     */
    public void getCameras(final CameraListCallback callback) {

        HttpRequest request = new HttpRequest("GET", "devices/cameras",
                "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(ApiResponse response) {
                List<NestCamDevice> cameras = new ArrayList<>();
                try {
                    // {"devices":{"cameras":...
                    JSONObject cameraObj = response.getJson().getJSONObject("devices").getJSONObject("cameras");
                    parseCameras(cameras, cameraObj);
                } catch (Exception ex) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(ex));
                }

                if (callback != null) {
                    callback.onComplete(response.isSuccess(), response.getErrorMessage(), cameras);
                }
            }
        });

        requestQueue.onRequest(request);
    }

    /**
     * Interface definition for a callback to get list of partners.
     */
    public interface PartnerListCallback {
        /**
         * Called when getPartnerList completed.
         *
         * @param errorMessage error message of the request
         * @param returnCode   return code
         * @param partnerList  the list of partners
         */
        void onGetPartnersComplete(String errorMessage, String returnCode, ArrayList<Partner> partnerList);
    }

    /**
     * Asynchronously retrieves list of partners for an account
     *
     * @param callback optional callback to be notified.
     */
    public void getPartnerList(final PartnerListCallback callback) {

        AppLogger.debug(this, "getPartnerList");

        HttpRequest request = new HttpRequest("GET", "PartnerList",
                "api/v4/Partner", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(ApiResponse response) {

                ArrayList<Partner> partnerList = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(response.getJson().toString());
                    JSONArray arrayNode = json.getJSONArray("Partners");
                    if (arrayNode != null) {
                        for (int i = 0; i < arrayNode.length(); i++) {
                            partnerList.add(Partner.fromJson(arrayNode.getJSONObject(i)));
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(ex));
                }

                if (callback != null) {
                    callback.onGetPartnersComplete(response.getErrorMessage(), response.getReturnCode(), partnerList);
                }
            }
        });

        requestQueue.onRequest(request);
    }

    /**
     * Asynchronous callback to return success/fail status for simple request
     */
    public interface ResultCallback {
        /**
         * Called when simple request is complete.
         *
         * @param errorMessage error message of the request
         * @param returnCode   return code
         */
        void onResult(String errorMessage, String returnCode);
    }

    /**
     * Asynchronously deletes a partner by ID.
     *
     * @param partnerId Id of partner to become removed
     * @param callback  Optional callback that will get called when delete is complete.
     */
    public void deletePartner(String partnerId, final ResultCallback callback) {

        AppLogger.debug(this, "deletePartner partnerId: " + partnerId);

        HttpRequest request = new HttpRequest("DELETE", "RevokeAccess",
                "api/v4/Partner", response -> notifyResult(callback, response));

        request.addParam("partnerId", partnerId);

        requestQueue.onRequest(request);
    }

    private static void notifyResult(ResultCallback callback, ApiResponse response) {
        if (callback != null) {
            callback.onResult(response.getErrorMessage(), response.getReturnCode());
        }
    }

    /**
     * Asynchronous interface for StartAuth request
     */
    public interface StartAuthCallback {
        /**
         * Called upon completion StartAuth request.
         *
         * @param errorMessage     error message of the request
         * @param returnCode       return code
         * @param authenticationUrl authentication URL returned by the server
         */
        void onStartAuthRequestComplete(String errorMessage, String returnCode, String authenticationUrl);
    }

    /**
     * Asynchronously starts the authorization request for a partner.
     *
     * @param partnerId The id of the partner
     * @param callback  optional callback that will get called with the result of the request
     */
    public void getStartAuthRequest(String partnerId, final StartAuthCallback callback) {

        AppLogger.debug(this, "getStartAuthRequest partnerId: " + partnerId);

        HttpRequest request = new HttpRequest("GET", "StartAuthRequest",
                "api/v4/Partner", new ResponseCallback() {
            @Override
            public void onComplete(ApiResponse response) {
                if (callback != null) {
                    String authenticationUrl = null;
                    try {
                        authenticationUrl = response.getJson().getString("AuthenticationUrl");
                    } catch (Exception ex) {
                        AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(ex));
                    }
                    callback.onStartAuthRequestComplete(response.getErrorMessage(), response.getReturnCode(), authenticationUrl);
                }
            }
        });

        request.addParam("partnerId", partnerId);

        requestQueue.onRequest(request);
    }

    /**
     * Asynchronous callback to return success/fail status for auth request
     */
    public interface AuthCallback {
        void onAuthComplete(boolean complete, String errorMessage, String code, String state);
    }

    private void handleAuthResult(AuthCallback callback, ApiResponse response) {
        if (callback != null) {
            String code = null;
            String state = null;
            try {
                code = response.getJson().getString("code");
                state = response.getJson().getString("state");
            } catch (JSONException e) {
                AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
            }
            callback.onAuthComplete(response.isSuccess() && code != null, response.getErrorMessage(), code, state);
        }
    }

    /**
     * Asynchronously sends an OAuth2 authorization request with the given parameters.
     */
    public void authorize(String responseType, String clientId, String scope, String redirectUri,
                          String state, AuthCallback callback) {

        HttpRequest request = new HttpRequest("GET", "Auth", "api/v4/OAuth2",
                response -> handleAuthResult(callback, response));

        request.addParam("response_type", responseType);
        request.addParam("client_id", clientId);
        request.addParam("scope", scope);
        request.addParam("redirect_uri", redirectUri);
        request.addParam("state", state);

        requestQueue.onRequest(request);
    }

    /**
     * Sends the notification setting of a camera or one of its zones to the server
     *
     * @param cameraId ID of the selected camera
     * @param zoneId   Optional identifier of the selected zone
     * @param enabled  Whether the notifications should be enabled
     * @param callback Optional callback
     */
    public void setCameraNotifications(
            String cameraId, String zoneId, boolean enabled, final CameraListCallback callback) {

        String url = "devices/cameras/" + cameraId;
        if (!TextUtils.isEmpty(zoneId)) {
            url += "/zones/" + zoneId;
        }
        HttpRequest request = new HttpRequest("PUT", url, "api/v4",
                response -> notifyComplete(callback, response));
        try {
            JSONObject json = new JSONObject();
            json.put("notifications_enabled", enabled);
            request.setResponse(json);
        } catch (Exception ex) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(ex));
        }
        requestQueue.onRequest(request);
    }
}
