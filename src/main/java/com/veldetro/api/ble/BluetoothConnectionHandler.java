/*
 * Drives one reconnect attempt and reports its outcome through a ReconnectListener.
 * connectAndAuthenticate records the device ID and listener, registers with the shared BLE state
 * manager and adds the device. onStateChanged then reacts only to events for that ID: state 14
 * calls onReconnected, states 8, 10 and 12 call onReconnectFailed, and either case unregisters.
 * removeListener clears the listener so that later events are ignored. A mutex guards the listener
 * and name across threads.
 */
package com.veldetro.api.ble;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Device2;

public class BluetoothConnectionHandler implements BleStateManager.StateListener {
    private final Object mutex = new Object();
    private String bleName;
    private ReconnectListener listener;

    public BluetoothConnectionHandler() {
    }

    void removeListener() {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "removeListener: ");
        synchronized (mutex) {
            listener = null;
            AppServices.getBleStateManager().removeListener(this);
        }
    }

    void connectAndAuthenticate(Device2 device, ReconnectListener listener) {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "connectAndAuthenticate: "+device.getDeviceId());
        synchronized (mutex) {
            this.bleName = device.getDeviceId();
            this.listener = listener;
            AppServices.getBleStateManager().addListener(this);
            AppServices.getBleStateManager().addDevice(device);  /* Method to force connection */
        }
    }

    @Override
    public void onStateChanged(String bleName, int newState, String oldState) {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "onBluetoothStateChanged: "+bleName);
        switch (newState) {
            case 14:
                synchronized (mutex) {
                    // The listener null check runs first, so bleName has already been set by
                    // connectAndAuthenticate before equals is called. Events for other devices
                    // fall through silently.
                    if (listener != null && this.bleName.equals(bleName)) {
                        listener.onReconnected();
                        AppServices.getBleStateManager().removeListener(this);
                    }
                }
                break;
            case 8:
            case 10:
            case 12:
                synchronized (mutex) {
                    if (listener != null && this.bleName.equals(bleName)) {
                        listener.onReconnectFailed();
                        AppServices.getBleStateManager().removeListener(this);
                    }
                }
                break;
        }
    }

    interface ReconnectListener {
        void onReconnected();
        void onReconnectFailed();
    }
}
