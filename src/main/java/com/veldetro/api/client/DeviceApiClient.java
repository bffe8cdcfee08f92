/*
 * Implements the device operations of DeviceClient on the DeviceService that ApiServices supplies,
 * fetching the service afresh on each call. Each method builds its request and passes an anonymous
 * Callback. On reply, that callback turns the NetworkResponse or Throwable into an ApiResponse and
 * hands it, with any converted payload, to the caller's callback. Account ids come from the shared
 * app state in AppServices or from the Device2 found by MAC address. Actions are Action objects
 * made by createCommand, and any callback argument may be null, in which case the result is
 * dropped.
 */
package com.veldetro.api.client;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.HttpRequest.ResponseCallback;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.device.CameraRegistration;
import com.veldetro.api.device.Clip;
import com.veldetro.api.device.ClipList;
import com.veldetro.api.device.Device;
import com.veldetro.api.device.DeviceList;
import com.veldetro.api.device.SessionInfo;
import com.veldetro.api.device.action.Action;
import com.veldetro.api.learn.DeviceService;
import com.veldetro.api.network.NetworkResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.features.iv_cameras.model.CameraEvent;

/**
 * Keeps no state beyond the ApiServices reference; every method returns void and results reach the
 * caller only through the callback passed in.
 */
public class DeviceApiClient extends DeviceClient
{
    /**
     * Source of the DeviceService for every request; set once in the constructor and never
     * replaced.
     */
    private final ApiServices api;

    public DeviceApiClient(final ApiServices api)
    {
        this.api = api;
    }

    /**
     * Wraps an action name such as "start_learning" or "stop_learning" in the Action object that
     * DeviceService.deviceAction sends as the command.
     */
    private Action createCommand(String action)
    {
        final Action command = new Action(action);

        return command;
    }

    /**
     * Shared success path for the Void actions: the NetworkResponse is wrapped unchanged, so an
     * error status still arrives here and the caller must read it from the ApiResponse.
     */
    private <T> void deliverResult(NetworkResponse<T> response, ResponseCallback callback)
    {
        final ApiResponse responseData = new ApiResponse(response);

        if (callback != null)
            callback.onComplete(responseData);
    }

    /**
     * Failure counterpart of deliverResult: the transport error becomes an ApiResponse built from
     * the Throwable and goes to the same onComplete method, so callers tell the two cases apart
     * only by inspecting the response.
     */
    private void deliverError(Throwable throwable, ResponseCallback callback)
    {
        final ApiResponse responseData = new ApiResponse(throwable);

        if (callback != null)
            callback.onComplete(responseData);
    }

    /**
     * Sends any command string for the given device, addressed by its account id and device id;
     * the outcome reaches the caller through deliverResult or deliverError.
     */
    public void sendDeviceCommand(final Device2 device, final String command, final ResponseCallback callback)
    {

        final DeviceService deviceService = api.getDeviceService();

        deviceService.deviceAction(device.getAccountId(), device.getDeviceId(), createCommand(command), new Callback<Void>()
        {

            @Override
            public void onResponse(NetworkResponse<Void> response)
            {
                deliverResult(response, callback);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                deliverError(throwable, callback);
            }

        });

    }

    /**
     * Fetches all devices of the account given. The callback gets an ApiResponse carrying the token. The
     * array is null on failure, on an unsuccessful response or with no body, and empty when the
     * list has no devices.
     */
    @Override
    public void getDeviceDetailsList(final String securityToken, final DeviceDetailsCallback callback)
    {

        final DeviceService deviceService = api.getDeviceService();

        // The same token is the request credential, the token stamped on each ApiResponse and the
        // token given to every Device2 built from the list.
        deviceService.getDeviceDetailsList(securityToken, new Callback<DeviceList>()
        {

            @Override
            public void onResponse(NetworkResponse<DeviceList> response)
            {
                final ApiResponse responseData = new ApiResponse(response);
                responseData.setSecurityToken(securityToken);
                Device2[] deviceDetails = null;

                if (response.isSuccessful() && response.getData() != null)
                {
                    final DeviceList deviceList = response.getData();

                    // The array matches the server list index for index: a body with three devices
                    // gives a Device2 array of length three, each entry built by Device2.create
                    // with the same token.
                    deviceDetails = new Device2[deviceList.devices.length];
                    for (int i = 0; i < deviceDetails.length; i++)
                    {
                        deviceDetails[i] = Device2.create(deviceList.devices[i], securityToken);
                    }
                }

                // Reached for error responses too, with the status carried in responseData.
                if (callback != null)
                    callback.onGetDeviceDetailsListComplete(responseData, deviceDetails);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                final ApiResponse responseData = new ApiResponse(throwable);
                responseData.setSecurityToken(securityToken);

                if (callback != null)
                    callback.onGetDeviceDetailsListComplete(responseData, null);
            }

        });

    }

    @Override
    public void registerCamera(String deviceMacAddress, final CameraRegisteredCallback callback)
    {
        // The account is read from global app state at call time rather than passed in, so it must
        // already be set before registering.
        final String accountId = AppServices.getAppState().getAccountId();

        final DeviceService deviceService = api.getDeviceService();

        // Asks the service for the camera's keys by MAC address; only the resulting
        // CameraRegistration is forwarded.
        deviceService.getDeviceKeys(accountId, deviceMacAddress, new Callback<CameraRegistration>(){

            @Override
            public void onResponse(NetworkResponse<CameraRegistration> response)
            {
                if (callback != null)
                {
                    // Whatever getData holds, including null, is passed on without checking
                    // isSuccessful, and a transport failure also gives null, so the caller cannot
                    // see the status here.
                    callback.onRegisterCameraComplete(response.getData());
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                if (callback != null)
                {
                    callback.onRegisterCameraComplete(null);
                }
            }
        });

    }

    @Override
    public void registerGateway(String gatewaySerialNumber, final GatewayRegisteredCallback callback)
    {
        final String accountId = AppServices.getAppState().getAccountId();

        final DeviceService deviceService = api.getDeviceService();

        final JSONObject json = new JSONObject();

        // The body is a one-key JSON object holding the serial number; if put throws, the error is
        // logged and the request still goes out with the object as built.
        try
        {
            json.put("serial_number", gatewaySerialNumber);
        }
        catch (JSONException e)
        {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }

        // The body is sent as JSON text, not as an object.
        deviceService.registerGateway(accountId, json.toString(), new Callback<Device>()
        {

            @Override
            public void onResponse(final NetworkResponse<Device> response)
            {
                final ApiResponse responseData = new ApiResponse(response);
                // On both reply paths the account id is what gets stored in the response's token
                // field.
                responseData.setSecurityToken(accountId);
                Device2 deviceDetails = null;

                if (response.isSuccessful() && response.getData() != null)
                {
                    deviceDetails = Device2.create(response.getData(), accountId);
                }

                if (callback != null)
                    callback.onRegisterGatewayComplete(responseData, (GatewayDevice)deviceDetails);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                final ApiResponse responseData = new ApiResponse(throwable);
                responseData.setSecurityToken(accountId);

                if (callback != null)
                    callback.onRegisterGatewayComplete(responseData, null);
            }

        });

    }

    @Override
    public void registerCameraForDevice(String cameraSerialNumber, final CameraResultCallback callback)
    {
        final String accountId = AppServices.getAppState().getAccountId();

        final DeviceService deviceService = api.getDeviceService();

        final JSONObject json = new JSONObject();

        try
        {
            // Same one-key body shape as registerGateway.
            json.put("serial_number", cameraSerialNumber);
        }
        catch (JSONException e)
        {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }

        // This call returns no payload; the callback learns the outcome only from responseData.
        deviceService.registerIntellivisionCamera(accountId, json.toString(), new Callback<Void>()
        {

            @Override
            public void onResponse(final NetworkResponse<Void> response)
            {
                final ApiResponse responseData = new ApiResponse(response);
                responseData.setSecurityToken(accountId);

                if (callback != null)
                    callback.onRegisterCameraComplete(responseData);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                final ApiResponse responseData = new ApiResponse(throwable);
                responseData.setSecurityToken(accountId);

                if (callback != null)
                    callback.onRegisterCameraComplete(responseData);
            }

        });

    }

    public void startLearning(String deviceMacAddress, final ResponseCallback callback)
    {
        // The MAC address must resolve to a Device2, since its account id is read directly.
        final Device2 device = Device2.findDevice(deviceMacAddress);

        final DeviceService deviceService = api.getDeviceService();

        // Learn mode is started through the generic action endpoint with the "start_learning"
        // command.
        deviceService.deviceAction(device.getAccountId(), deviceMacAddress, createCommand("start_learning"), new Callback<Void>()
        {

            @Override
            public void onResponse(NetworkResponse<Void> response)
            {
                deliverResult(response, callback);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                deliverError(throwable, callback);
            }

        });

    }

    @Override
    public void getMivEvents(final String securityToken, String deviceId, int pageNumber, int pageSize, final MivEventsCallback callback)
    {
        // Created before the request and filled only in onResponse: a reply with no clips gives an
        // empty list, while a failure gives null instead.
        final List<CameraEvent> events = new ArrayList<CameraEvent>();

        final DeviceService deviceService = api.getDeviceService();

        deviceService.getMivCameraEvents(securityToken, deviceId, pageSize, pageNumber, new Callback<ClipList>()
        {

            @Override
            public void onResponse(NetworkResponse<ClipList> response)
            {
                final ApiResponse responseData = new ApiResponse(response);
                responseData.setSecurityToken(securityToken);

                final ClipList clipList = response.getData();

                // count is checked before iterating, so a body reporting zero clips yields no
                // events. For example, five clips of which two are Offline or Online give three
                // events.
                if (clipList != null && clipList.count > 0)
                {
                    for (final Clip clip : clipList.clips)
                    {
                        // Connectivity changes are not listed as camera events
                        if (!clip.getEventType().equals("Offline") && !clip.getEventType().equals("Online"))
                        {
                            // Each kept clip becomes a CameraEvent tagged with the requested
                            // deviceId.
                            final CameraEvent event = CameraEvent.fromClip(clip, deviceId);
                            events.add(event);
                        }
                    }
                }

                if (callback != null)
                    callback.onGetMivEventsListComplete(responseData, events);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                final ApiResponse responseData = new ApiResponse(throwable);
                responseData.setSecurityToken(securityToken);

                if (callback != null)
                    callback.onGetMivEventsListComplete(responseData, null);
            }

        });
    }

    @Override
    public void getMivLogin(final String securityToken, final String deviceId, final MivLoginCallback callback)
    {

        final DeviceService deviceService = api.getDeviceService();

        deviceService.getMivCameraLogin(securityToken, deviceId, new Callback<SessionInfo>()
        {

            @Override
            public void onResponse(NetworkResponse<SessionInfo> response)
            {
                final ApiResponse responseData = new ApiResponse(response);
                responseData.setSecurityToken(securityToken);

                // The session data is forwarded without checking isSuccessful, so it can be null
                // on an error reply.
                final SessionInfo sessionInfo = response.getData();

                if (callback != null)
                    callback.onGetMivLoginComplete(responseData, sessionInfo);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                final ApiResponse responseData = new ApiResponse(throwable);
                responseData.setSecurityToken(securityToken);

                if (callback != null)
                    callback.onGetMivLoginComplete(responseData, null);
            }

        });

    }

    @Override
    public void removeDevice(final String deviceMacAddress, String userToken, final ResponseCallback callback)
    {

        // Same lookup rule as startLearning: the address must map to a Device2 so that its account
        // id can be read.
        final Device2 device = Device2.findDevice(deviceMacAddress);

        final DeviceService deviceService = api.getDeviceService();

        deviceService.removeDevice(device.getAccountId(), deviceMacAddress, new Callback<Void>()
        {

            @Override
            public void onResponse(NetworkResponse<Void> response)
            {
                deliverResult(response, callback);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                deliverError(throwable, callback);
            }

        });

    }

    public void renameDevice(final String deviceMacAddress, final String deviceTypeId, final String name, final ResponseCallback callback)
    {

        // The body is a one-key JSON object with the new name; a put failure is logged and the
        // request proceeds with the object as built.
        final JSONObject json = new JSONObject();
        try
        {
            json.put("name", name);
        }
        catch (JSONException e)
        {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }

        final DeviceService deviceService = api.getDeviceService();

        // The type id and MAC address identify the device here; no Device2 lookup or account id is
        // involved.
        deviceService.updateDeviceName(deviceTypeId, deviceMacAddress, json.toString(), new Callback<Void>()
        {

            @Override
            public void onResponse(NetworkResponse<Void> response)
            {
                deliverResult(response, callback);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                deliverError(throwable, callback);
            }

        });

    }

    public void stopLearning(final String deviceMacAddress, final ResponseCallback callback)
    {
        // Resolves the device so that both its account id and its own device id address the
        // "stop_learning" action.
        final Device2 device = Device2.findDevice(deviceMacAddress);

        final DeviceService deviceService = api.getDeviceService();

        deviceService.deviceAction(device.getAccountId(), device.getDeviceId(), createCommand("stop_learning"), new Callback<Void>()
        {

            @Override
            public void onResponse(NetworkResponse<Void> response)
            {
                deliverResult(response, callback);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                deliverError(throwable, callback);
            }

        });

    }

}
