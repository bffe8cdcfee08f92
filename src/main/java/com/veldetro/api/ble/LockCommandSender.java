/*
 * Bridges lock operations to the server configuration service and hands every server answer to the
 * single callback held by the singleton. execute sends GET_STATE, ADD_LOCK and UPDATE_LOCK to
 * private methods that build a JSON body and call getState, addLock or updateLock. Their answers
 * reach onLockResult, and a successful update also renames the cached Device2. sendRequest and
 * sendPayloadRequest carry an encrypted Command round trip. The first fetches a message for the
 * command's write nonce and copies the reply into the command before onResult. The second posts
 * the command's response payload and reports through onFailure. Each request method returns false
 * without contacting the server when offline.
 */
package com.veldetro.api.ble;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.command.CommandResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.drop.bluetooth.framework.command.Command;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.DeviceCodes;
import com.veldetro.myq.network.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends lock requests to the server: state retrieval, add/update lock, and
 * encrypted message request/response operations.
 *
 * <p>Singleton: the first callback passed to {@link #getInstance} is kept.</p>
 */
public final class LockCommandSender {

    /** Callback interface for lock API operation results. */
    public interface LockCommandCallback {
        void onLockResult(String serialNumber, String lockId, boolean success, String message);
        void onResult(Command command, boolean success);
        void onFailure(Command command, boolean success);
    }

    private final LockCommandCallback callback;
    private static LockCommandSender self;

    private LockCommandSender(LockCommandCallback callback) {
        this.callback = callback;
    }

    /**
     * Later callers get the instance built by the first call, together with that call's callback,
     * even if they pass a different one.
     */
    public static LockCommandSender getInstance(LockCommandCallback callback) {
        if (self == null)
            self = new LockCommandSender(callback);
        return self;
    }


    /**
     * Pairs the request ID with the response payload the command currently holds. On a
     * JSONException it returns an empty string, which postMessage then receives as the body.
     */
    private static String buildPayloadJson(Command command) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("requestId", command.getRequestId());
            jObj.put("payload", command.getResponsePayload());
        } catch (JSONException e) {
            return "";
        }
        return jObj.toString();
    }

    /**
     * The direction is written with the enum's toString, so the JSON value follows that enum's
     * string form.
     */
    private static String buildLockDirectionJson(String mqttName, DeviceCodes.RotationDirection dev) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("name", mqttName);
            jObj.put("lockedDirection", dev.toString());
        } catch (JSONException e) {
            return "";
        }
        return jObj.toString();
    }

    /**
     * The boolean given to onFailure is true only when respCode is 202. For example, 200 and 500
     * both report false.
     */
    private void handleResponseCode(Command command, boolean status, int respCode) {
        AppLogger.log(AppLogger.LogLevel.DEBUG, "Response: " + respCode);
        callback.onFailure(command, respCode == 202);
    }

    /**
     * Only on success is the command refreshed from the reply (read nonce, request payload,
     * request ID, pending count and command code), so the caller can drive the next step with it.
     * On failure the same command goes back unchanged.
     */
    private void handleResponse(Command command, boolean status, CommandResponse response) {
        if (status) {
            AppLogger.log(AppLogger.LogLevel.DEBUG, "response: " + response +
                    " pendingCount=" + command.getPendingCount());

            command.setReadNonce(response.getReadNonce());
            command.setRequestPayload(response.getPayload());
            command.setRequestId(response.getRequestId());
            // The pending count arrives as a string. Integer.parseInt throws NumberFormatException
            // if it is null or not numeric, and onResult is then not reached.
            command.setPendingCount(Integer.parseInt(response.getPendingCount()));
            command.setCommandCode(response.getCommandCode());
        }
        callback.onResult(command, status);
    }

    /**
     * Runs when the server answers updateLock. The response string goes to onLockResult unchanged,
     * whether or not a cached device was found.
     */
    private void applyLockResult(String lockId, String mqttName, String serialNumber,
                                 boolean status, String response) {
        // On success, update the name of the cached device as well, if it still exists.
        Device2 device = Device2.findDevice(lockId);
        if (status && device != null) device.setName(mqttName);

        callback.onLockResult(serialNumber, lockId, status, response);
    }

    /**
     * Relays the addLock reply unchanged. lockId is only echoed back, since the request body never
     * contains it.
     */
    private void forwardResult(String serialNumber, String lockId, boolean status, String response) {
        callback.onLockResult(serialNumber, lockId, status, response);
    }

    private boolean requestState(String serialNumber, String lockId) {

        AppLogger.log(AppLogger.LogLevel.ERROR, "Call getState : " + lockId);
        if (NetworkHelper.getInstance().isNetworkConnected(AppServices.getApplication()
                .getApplicationContext())) {
            // A true return means only that the request was issued. The state value arrives later
            // through relayResult as the response string.
            AppServices.getServerConfig()
                    .getState(serialNumber, (status, value) ->
                            relayResult(serialNumber, lockId,
                                    status, value));

            // Return true if connected
            return true;
        }
        return false;
    }

    private boolean updateLock(String serialNumber, String lockId, String mqttName, DeviceCodes.RotationDirection lockedDirection) {
        AppLogger.log(AppLogger.LogLevel.ERROR, "Call updateLock : " + lockId);
        if (NetworkHelper.getInstance().isNetworkConnected(
                AppServices.getApplication().getApplicationContext())) {
            // The body carries the new name and locked direction, while the serial number is
            // passed as a separate argument.
            String directionOfLock = buildLockDirectionJson(mqttName, lockedDirection);
            AppServices.getServerConfig()
                    .updateLock(serialNumber, directionOfLock,
                            (status, response) -> applyLockResult(lockId, mqttName, serialNumber, status, response));

            // Return true if connected
            return true;
        }
        return false;
    }


    private boolean addLock(String serialNumber, String lockId, String mqttName, String firmwareVersion) {
        AppLogger.log(AppLogger.LogLevel.ERROR, "Call addLock : " + lockId);
        if (NetworkHelper.getInstance().isNetworkConnected(AppServices.getApplication()
                .getApplicationContext())) {

            // The JSON holds the serial number, name and firmware version.
            String jsonLock = buildAddLockJson(serialNumber, lockId, mqttName, firmwareVersion);
            AppServices.getServerConfig().addLock(jsonLock, (status, response) ->
                    forwardResult(serialNumber, lockId, status, response));

            // Return true if connected
            return true;
        }
        return false;
    }

    private static String buildAddLockJson(String serialNumber, String lockId, String mqttName, String firmwareVersion) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("serialNumber", serialNumber);
            jObj.put("name", mqttName);
            jObj.put("firmwareVersion", firmwareVersion);
        } catch (JSONException e) {
            return "";
        }
        return jObj.toString();
    }

    /**
     * Relays the getState reply unchanged to onLockResult.
     */
    private void relayResult(String serialNumber, String lockId, boolean status, String response) {
        callback.onLockResult(serialNumber, lockId, status, response);
    }

    /**
     * For ADD_LOCK and UPDATE_LOCK, name is the lock name. lockPosition is used only by
     * UPDATE_LOCK, and firmwareVersion only by ADD_LOCK. Any other type returns false with no
     * server call.
     */
    public boolean execute(String serialNumber, String lockId, EncryptedMessageType requestType, String name,
                           DeviceCodes.RotationDirection lockPosition, String firmwareVersion) {
        switch (requestType) {
            case GET_STATE:
                return requestState(serialNumber, lockId);
            case ADD_LOCK:
                return addLock(serialNumber, lockId, name, firmwareVersion);
            case UPDATE_LOCK:
                return updateLock(serialNumber, lockId, name, lockPosition);
            default:
                return false;
        }
    }


    /**
     * Fetches the next encrypted message for this command's write nonce. lockId is not sent. The
     * reply goes through handleResponse, which mutates this same Command object.
     */
    public boolean sendRequest(String serialNumber, String lockId, Command command) {
        if (!NetworkHelper.getInstance().isNetworkConnected(AppServices.getApplication().getApplicationContext()))
            return false;
        AppServices.getServerConfig()
                .getMessage(serialNumber, command.getWriteNonce(),
                        (status, rsp) -> handleResponse(command, status, rsp));
        return true;
    }

    /**
     * Posts the command's request ID and response payload. The numeric response code comes back
     * through handleResponseCode.
     */
    public boolean sendPayloadRequest(String serialNumber, String lockId, Command command) {

        if (!NetworkHelper.getInstance().isNetworkConnected(AppServices.getApplication().getApplicationContext()))
            return false;
        String jsonMsg = buildPayloadJson(command);
        AppServices.getServerConfig().postMessage(serialNumber, jsonMsg,
                (status, responseCode) -> handleResponseCode(command, status, responseCode));
        return true;
    }
}
