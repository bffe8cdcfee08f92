/*
 * Reads, sets and renames device attributes through the server config, reporting results to
 * listeners held in fields. One instance therefore serves one get and one set at a time, and a
 * later call replaces the earlier listener. The instance is itself the server callback:
 * onAttributeResult and onSetDeviceAttributeComplete first pass the return code to RequestStatus,
 * then read isSuccess from it, update the session's copy of the device on success, and build an
 * ActionResult. Renaming and setting branch on the V5 preference, and under V5 setAttribute sends
 * nothing and reports success at once. reset drops both listeners so later responses go nowhere.
 */
package com.veldetro.account.device;

import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.DeviceApiClient;
import com.veldetro.api.client.DeviceClient;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Device2;

public class DeviceAttributeClient extends RequestStatus implements DeviceClient.AttributeCallback, DeviceClient.SetAttributeCallback {
    private SetAttributeListener setAttributeListener;
    private AttributeListener attributeListener;

    public DeviceAttributeClient(boolean showErrors) {
        super(showErrors);
    }

    /**
     * Applies the new value to the session manager's device and returns the device it gives back,
     * which the callbacks hand to their listeners.
     */
    private Device2 buildDevice(String deviceId, String attributeName, String attributeValue, String updatedOn) {
        return AppServices.getSessionManager().updateDeviceAttribute(deviceId, attributeName, attributeValue, updatedOn);
    }

    public interface NameUpdateListener {
        void onUpdateNameComplete(boolean success);
    }

    /**
     * Old-API rename result. Success comes from the return code alone, the session device is
     * updated only on success, and the listener hears either outcome.
     */
    private void handleNameUpdateResult(NameUpdateListener nameListener,
                                                 String errorMessage,
                                                 String returnCode,
                                                 String deviceId,
                                                 String attributeName,
                                                 String attributeValue,
                                                 String updatedOn) {
        boolean success = AppServices.getServerConfig().isSuccessCode(returnCode);
        if (success) {
            buildDevice(deviceId, attributeName, attributeValue, updatedOn);
        }
        if (nameListener != null) {
            nameListener.onUpdateNameComplete(success);
        }
    }

    /**
     * V5 rename result: on success the local device found by id takes the new name directly.
     */
    private static void applyNameUpdate(String deviceId, String desc, NameUpdateListener nameListener, HttpRequest.ApiResponse response) {
        if (response.isSuccess()) {
            Device2.findDevice(deviceId).setName(desc);
        }
        if (nameListener != null) {
            nameListener.onUpdateNameComplete(response.isSuccess());
        }
    }

    public interface AttributeListener {
        void onAttributeFetched(Device2 device, String key, String value, ActionResult res);
    }

    public interface SetAttributeListener {
        void onDeviceSetAttributeComplete(Device2 device, String attrName, ActionResult result);
    }

    /**
     * An empty or null attribute name sends no request, so the listener is never called.
     */
    public void getAttribute(String deviceId, int deviceType, String attributeName, AttributeListener listener) {
        attributeListener = listener;

        AppLogger.debug(this, "Getting device " + deviceId + " attribute " + attributeName);

        if (TextUtils.isEmpty(attributeName) == false) {
            AppServices.getServerConfig().getDeviceAttribute(deviceId, deviceType, attributeName, DeviceAttributeClient.this);
        }
    }

    /**
     * Both paths end in onUpdateNameComplete on the given listener and leave this instance's
     * listener fields untouched.
     */
    public void setDeviceName(String deviceId, int deviceType, String value, NameUpdateListener nameListener) {
        AppLogger.debug(this, "Setting device name " + deviceId + " to " + value);

        // The new API renames through its own client, under the selected account. The old API
        // sets the "desc" attribute.
        if (AppServices.getPreferences().isV5Enabled()) {
            DeviceApiClient client = new DeviceApiClient(AppServices.getServerConfig().getApiClient());
            client.renameDevice(deviceId, AppServices.getAppState().getAccountId(), value,
                response -> applyNameUpdate(deviceId, value, nameListener, response));
        } else {
            AppServices.getServerConfig().setDeviceAttribute(deviceId, deviceType, "desc", value,
                (errorMessage, returnCode, updatedDeviceId, attributeName, attributeValue, updatedOn) -> {
                    handleNameUpdateResult(nameListener, errorMessage, returnCode, updatedDeviceId, attributeName, attributeValue, updatedOn);
                });
        }
    }

    /**
     * Under V5 no request is made. The listener, if any, gets the locally found device and a
     * success result without error display, before this method returns.
     */
    public void setAttribute(String deviceId, int deviceType, String attributeName, String attributeValue, SetAttributeListener listener) {
        setAttributeListener = listener;

        if (AppServices.getPreferences().isV5Enabled() == false) {
            AppLogger.debug(this, "Setting device " + deviceId + " attribute " + attributeName + " to " + attributeValue);
            AppServices.getServerConfig().setDeviceAttribute(deviceId, deviceType, attributeName, attributeValue, DeviceAttributeClient.this);
        } else if (setAttributeListener != null) {
            Device2 device = Device2.findDevice(deviceId);
            setAttributeListener.onDeviceSetAttributeComplete(device, attributeName, new ActionResult(true, false, ""));
        }
    }

    @Override
    public void onAttributeResult(String errorMessage, String returnCode, String deviceId, String attributeName, String attributeValue, String updatedOn) {
        // Must run first, because it stores the return code that isSuccess reads on the following
        // lines. It returns true only for a failure when errors are enabled.
        boolean showError = evaluateResponse(errorMessage, returnCode);

        AppLogger.debug(this, "Finished getting device " + deviceId + " attribute " + attributeName + " with value " + attributeValue  + " with return code " + returnCode + " and error message " + errorMessage);

        // On failure the listener gets a null device.
        Device2 device = isSuccess()? buildDevice(deviceId, attributeName, attributeValue, updatedOn):null;

        if (attributeListener != null) {
            attributeListener.onAttributeFetched(device, attributeName, attributeValue, new ActionResult(isSuccess(), showError, errorMessage));
        }
    }

    /**
     * Clearing both listeners makes any responses still in flight end without a callback.
     */
    public void reset() {
        setAttributeListener = null;
        attributeListener = null;
    }

    @Override
    public void onSetDeviceAttributeComplete(String errorMessage, String returnCode, String deviceId, String attributeName, String attributeValue, String updatedOn) {
        // Same order as in onAttributeResult, but the result goes to the set listener.
        boolean showError = evaluateResponse(errorMessage, returnCode);

        AppLogger.debug(this, "Finished setting device " + deviceId + " attribute " + attributeName + " with return code " + returnCode + " and error message " + errorMessage);

        Device2 device = isSuccess() ? buildDevice(deviceId, attributeName, attributeValue, updatedOn):null;

        if (setAttributeListener != null) {
            setAttributeListener.onDeviceSetAttributeComplete(device, attributeName, new ActionResult(isSuccess(), showError, errorMessage));
        }
    }
}
