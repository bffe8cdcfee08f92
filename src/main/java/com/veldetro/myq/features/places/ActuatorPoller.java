/*
 * Sends a device command and then polls the server until the device reports the wanted door state
 * or a timeout fires. start records the device's current and default states, posts the timeout
 * message and attaches this object as the device's callback. When the command is accepted through
 * onResult or onResponse, polling begins: each round requests a status refresh and posts the next
 * poll message through the weak handler, and each status reply is checked against the recorded
 * states. The polling flag and the two handler codes, 1 for timeout and 2 for poll, are the shared
 * state that stopPolling resets before the listener hears the outcome.
 */
package com.veldetro.myq.features.places;

import android.app.Activity;
import android.os.Message;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.DeviceApiClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.Device2.DeviceCallback;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.network.WeakHandler;
import com.veldetro.myq.network.WeakHandler.MessageListener;
import com.crashlytics.android.Crashlytics;

import java.util.List;

public class ActuatorPoller implements MessageListener, DeviceCallback {
    private final Activity activity;
    private final WeakHandler<ActuatorPoller> handler;
    private ResponseListener listener;
    private boolean polling = false;
    private String deviceId;
    /**
     * Door state read when start ran; a later change away from it to 3 counts as success for
     * openable devices.
     */
    private int startSignal;
    /**
     * Target state, taken from the device's default state at start.
     */
    private int startStatus;

    public ActuatorPoller(Activity activity) {        
        this.activity = activity;        
        handler = new WeakHandler<>(this);
    }

    private PollResult evaluateResult(Device2 device) {
        // A device missing from the registry is treated as not done yet, so polling goes on until
        // the timeout.
        if       (device == null) return PollResult.FAIL;

        // device reached the requested state
        int signal = device.getCurrentDoorState();
        if       (signal == startStatus)    return PollResult.PASS;

        // the state changed to 3 on a device that accepts it
        if       (device.isOpenable()     &&
                 (signal != startSignal)  &&
                 (signal == 3))
            return PollResult.PASS;

        // not there yet, keep polling
        return PollResult.FAIL;
    }

    private void schedulePoll() {
        // If polling was stopped or the network check fails, no further poll message is posted, so
        // the loop ends and only the timeout can report.
        if (polling && NetworkHelper.getInstance().ensureNetworkConnected(activity, true)) {
            // request a status update
            requestDeviceUpdate();

            int delay = 1200; // wait for delay ms before checking again
            Device2 device = Device2.findDevice(deviceId);
            if      (device != null && device.isLight()) delay = 500; // poll again after 500 ms
            // Message 2 comes back through onMessage, which calls schedulePoll again while polling
            // is true; this makes the repeating loop.
            handler.sendEmptyMessageDelayed(2, delay);
        }
    }

    private void scheduleTimeout(int seconds) {
        // The delay is in milliseconds, so 30 seconds becomes 30000 ms.
        handler.sendEmptyMessageDelayed(1, seconds * 1000);
    }

    private void onDeviceStatusUpdate(final ApiResponse response, List<Device2> devices) {
        Device2 device = Device2.findDevice(deviceId);
        // Replies that arrive after stopPolling are ignored because polling is already false.
        if (polling && response.isSuccess()) {
            PollResult result = evaluateResult(device);
            if      (result == PollResult.PASS) {
                stopPolling();
                listener.onActuatorResponse(true, null);
            }
            else if (result == PollResult.ERROR)
            {
                stopPolling();
                listener.onActuatorResponse(false, null);
            }

            // otherwise keep polling
        }
    }

    private boolean isPolling() {
        return polling;
    }

    private void startPolling() {

        polling = true;

        // kick the polling work
        schedulePoll();
    }

    private void stopPolling() {
        polling = false;       // this will cancel any pending polling requests
        // Both pending messages must go, or a late timeout would report failure after success was
        // already reported.
        handler.removeMessages(1); // remove pending timeout
        handler.removeMessages(2); // remove pending poll
    }

    private void requestDeviceUpdate() {
        Device2 device = Device2.findDevice(deviceId);
        if      (device == null) return;

        // The reply arrives asynchronously and is handled in onDeviceStatusUpdate.
        AppServices.getSessionManager().requestDeviceStatus(device.getAccountId(), (response, devices) -> onDeviceStatusUpdate(response, devices));
    }

    @Override
    public void onMessage(Message message) {
        // polling timeout, notify user about error
        if (message.what == 1) { // timeout message
            AppLogger.debug(this, "Poll timed out.");

            // The listener call is guarded so that an exception from it is logged and stopPolling
            // still runs.
            try {
                if (listener != null) {
                    listener.onActuatorResponse(false, null);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            stopPolling();
        } else if (message.what == 2) { // poll message
            if (isPolling()) schedulePoll();
        }
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response.isSuccess()) {
            startPolling();
        }

        else {
            stopPolling();

            // no polling needed, just notify user about error
            listener.onActuatorResponse(false, response.getErrorMessage());
        }
    }

    public void start(String deviceId, int timeOutSeconds, ResponseListener listener) {
        this.deviceId = deviceId;
        this.listener = listener;

        // If the device is not found, no timeout is set and no command is sent, so the listener is
        // never called.
        Device2 device = Device2.findDevice(deviceId);
        if (device != null) {
            // Both states are read before the command is sent, so the comparison starts from the
            // state before the command.
            startSignal = device.getCurrentDoorState();
            startStatus = device.getDefaultState();

            scheduleTimeout(timeOutSeconds);

            // start sending requests
            device.attachCallback(this, new DeviceApiClient(AppServices.getServerConfig().getApiClient()));
        }
    }

    @Override
    public void onResult(boolean result, String error) {
        if (result) {
            // command accepted, poll until the device reaches the requested state
            startPolling();
        }

        else {
            stopPolling();

            // no polling needed, just notify user about error
            listener.onActuatorResponse(false, error);
        }

    }

    private enum PollResult { PASS, FAIL, ERROR }

    public interface ResponseListener {
        void onActuatorResponse(boolean result, String message);
    }

}
