/*
 * Waits for a device attribute to reach a wanted value by fetching it once a second, each time
 * through a new DeviceAttributeClient, until it matches, returns an error or times out. setAndPoll
 * first sends a set request and starts fetching only when that succeeds; pollDevice starts
 * fetching at once. Both post a timeout. The WeakHandler delivers message 1 for the timeout and
 * message 2 for the next fetch to onMessage. stopPolling ends the loop by clearing the polling
 * flag and both messages, and the flag also causes late fetch results to be ignored. Each way out
 * calls stopPolling and reports through onPollResult.
 */
package com.veldetro.account.device;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.network.WeakHandler;
import com.crashlytics.android.Crashlytics;

public class DeviceAttributePoller extends RequestStatus implements DeviceAttributeClient.AttributeListener, DeviceAttributeClient.SetAttributeListener, WeakHandler.MessageListener {
    public interface PollListener {
        void onPollResult(boolean success, boolean timedOut, Device2 device, ActionResult result);
    }

    private enum PollState {
        PASS,
        FAIL,
        ERROR
    }

    private PollListener listener;
    private String initialValue;

    private boolean polling = false;
    private final boolean active = true;
    private String deviceId;
    private int attributeType;

    private final WeakHandler<DeviceAttributePoller> pollHandler;

    private String attributeName;
    private String desiredValue;

    private final Activity activity;

    public DeviceAttributePoller(boolean showErrors, Activity activity) {
        super(showErrors);
        pollHandler = new WeakHandler<>(this);
        this.activity = activity;
    }

    /**
     * A null device gives FAIL, which keeps polling. A null live value gives ERROR. A value equal
     * to desiredValue gives PASS. For "doorstate", a live value of "3" that differs from the
     * initial value also passes. For example, with desired "1", initial "2" and live "3", the
     * result is PASS; a live value of "2" gives FAIL.
     */
    private PollState evaluateAttribute(Device2 device) {
        AppLogger.debug(this, "desired value: " +desiredValue);
        if (device != null) {
            String liveValue = device.getAttribute(attributeName, null);
            PollState result = PollState.FAIL;
            if (liveValue != null) {
                if (desiredValue != null) {
                    if (TextUtils.equals(liveValue, desiredValue)) {
                        result = PollState.PASS;
                    }
                }

                if (attributeName.equals("doorstate")) {
                    if (liveValue.equals(initialValue) == false) {
                        if (String.valueOf(3).equals(liveValue)) {
                            result = PollState.PASS;
                        }
                    }
                }
            } else {
                result = PollState.ERROR;
            }
            return result;
        } else {
            return PollState.FAIL;
        }
    }

    /**
     * Returns the session device's current value. If the lookup or the read throws
     * NullPointerException, it logs the id, attribute and device to Crashlytics and returns an
     * empty string.
     */
    private String readAttribute(String deviceId) {
        try {
            Device2 device = AppServices.getSessionManager().getDeviceById(deviceId);
            return device.getAttribute(this.attributeName, "");
        } catch (NullPointerException e) {
            Crashlytics.log(Log.ERROR, DeviceAttributePoller.class.getSimpleName(), "device Id: " + deviceId);
            Crashlytics.log(Log.ERROR, DeviceAttributePoller.class.getSimpleName(), "pollAttribute: " + attributeName);
            Crashlytics.log(Log.ERROR, DeviceAttributePoller.class.getSimpleName(), "device: " + Device2.findDevice(deviceId));
            Crashlytics.logException(e);
        }
        return "";
    }

    /**
     * Stores the poll's parameters and captures the value before any change, which
     * evaluateAttribute needs for the doorstate rule. The timeout is converted into timeoutMillis.
     */
    private void startPolling(String deviceId, int attributeType, String attributeName, String desiredValue, PollListener listener, int timeoutSeconds) {
        this.deviceId = deviceId;
        this.attributeType = attributeType;
        this.attributeName = attributeName;
        this.desiredValue = desiredValue;
        this.listener = listener;
        this.initialValue = readAttribute(deviceId);

        Log.d("DeviceAttributePoller", "POLLING: " + this.deviceId + " - " + this.attributeType + " - " + this.attributeName + " - " + this.desiredValue);

        setTimeoutSeconds(timeoutSeconds);
    }

    /**
     * Same as startPolling, except that attributeType comes from the session device's version
     * rather than an argument.
     */
    private void startPollingDevice(String deviceId, String attributeName, String desiredValue, PollListener listener, int timeoutSeconds) {
        this.deviceId = deviceId;
        this.attributeType = AppServices.getSessionManager().getDeviceById(deviceId).getVersion();
        this.attributeName = attributeName;
        this.desiredValue = desiredValue;
        this.listener = listener;
        this.initialValue = readAttribute(deviceId);

        Log.d("DeviceAttributePoller", "POLLING: " + this.deviceId + " - " + this.attributeType + " - " + this.attributeName + " - " + this.desiredValue);

        setTimeoutSeconds(timeoutSeconds);
    }

    private boolean isPolling() {
        return polling;
    }

    /**
     * Message 1 is the timeout, posted timeoutMillis after the poll starts; a timeout of 30
     * seconds gives 30000 ms.
     */
    private void scheduleTimeout() {
        pollHandler.sendEmptyMessageDelayed(1, timeoutMillis);
    }

    /**
     * Raises the flag before the first fetch, because requestAttribute and onAttributeFetched both
     * check it.
     */
    private void beginPolling() {
        markStarted();

        polling = true;
        // kick off the update checker
        requestAttribute();
    }

    /**
     * Without a connection, no fetch is made and no retry is queued, so the poll then ends only by
     * the timeout.
     */
    private void requestAttribute() {
        if (polling) {
            // only make an attribute request if we have a connection.
            if (NetworkHelper.getInstance().ensureNetworkConnected(activity, true)) {
                // kick off the attribute request
                new DeviceAttributeClient(true).getAttribute(this.deviceId, attributeType, attributeName, this);

                // The retry tick is queued one second later whether or not the fetch has answered.
                // Fetches can therefore overlap, and any result that arrives after stopPolling is
                // dropped.
                pollHandler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        // if we received a poll timeout, show the error
        if (msg.what == 1) {
            AppLogger.debug(this, "Poll timed out.");
            // Listener errors are logged so that stopPolling below still runs. The result carries
            // success with no error display, and timedOut=true is what marks the timeout.
            try {
                if (this.listener != null) {
                    listener.onPollResult(false, true, Device2.findDevice(this.deviceId), new ActionResult(true, false));
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            stopPolling();
        }

        // if we are still in polling mode, keep trying to request the attribute.
        else if (msg.what == 2) {
            if (isPolling()) {
                // kick off the attribute request again
                requestAttribute();
            }
        }
    }

    @Override
    public void onAttributeFetched(Device2 device, String key, String value, ActionResult res) {
        // A FAIL state leaves the poll running until the next tick, while PASS and ERROR stop it.
        if (!polling) {
            return;
        }
        if (res.isSuccess()) {
            PollState state = evaluateAttribute(device);
            if (state == PollState.PASS) {
                stopPolling();
                this.listener.onPollResult(true, false, device, res);
            } else if (state == PollState.ERROR) {
                stopPolling();
                this.listener.onPollResult(false, false, device, new ActionResult(false, res.shouldShowErrors(), res.getMessage()));
            }
        } else {
            AppLogger.debug(this, "Get Device Attribute Error!");
            stopPolling();
            this.listener.onPollResult(false, false, device, res);
        }
    }

    /**
     * The set is sent with this poller as its listener, and fetching begins only in
     * onDeviceSetAttributeComplete. Under V5 that callback runs before setAttribute returns, so
     * polling starts before the timeout is posted.
     */
    public void setAndPoll(String id, int type, String attributeName, String desired, String setAttributeName, String setAttributeValue, PollListener listener, int timeoutSeconds) {
        startPolling(id, type, attributeName, desired, listener, timeoutSeconds);

        // kick off the set request
        new DeviceAttributeClient(true).setAttribute(id, type, setAttributeName, setAttributeValue, this);
        scheduleTimeout();
    }

    /**
     * There is no set step: fetching starts immediately and the timeout is posted right after.
     */
    public void pollDevice(String id, String attributeName, String desired, PollListener listener, int timeoutSeconds) {
        startPollingDevice(id, attributeName, desired, listener, timeoutSeconds);

        // start polling right away
        beginPolling();
        scheduleTimeout();
    }

    /**
     * Fetches already sent still answer, but onAttributeFetched ignores them once the flag is
     * cleared.
     */
    public void stopPolling() {
        polling = false;
        pollHandler.removeMessages(1);
        pollHandler.removeMessages(2);
    }

    /**
     * If the set fails, the poller stops and passes the set's result through unchanged, with
     * timedOut=false.
     */
    @Override
    public void onDeviceSetAttributeComplete(Device2 device, String attrName, ActionResult result) {
        if (result.isSuccess()) {
            beginPolling();
        } else {
            stopPolling();
            this.listener.onPollResult(false, false, device, result);
        }
    }
}
