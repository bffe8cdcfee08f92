package com.veldetro.drop.bluetooth.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.veldetro.drop.bluetooth.framework.command.Command;
import com.veldetro.drop.bluetooth.lock.DeviceType;
import com.veldetro.drop.bluetooth.lock.PeripheralAction;
import com.veldetro.drop.bluetooth.lock.PeripheralInfo;
import com.veldetro.drop.bluetooth.log.LeFrameworkLogger;
import com.veldetro.drop.bluetooth.log.LeLogger;

import java.util.List;

/**
 * Class to interact with Bluetooth service.
 *
 * Binds to the Bluetooth service and communicates to peripheral(s)
 * through BluetoothLeService.
 */
public final class BluetoothFramework {

    /**
     * One shared instance, created by the first getInstance and never replaced.
     */
    private static BluetoothFramework instance;
    private BluetoothLeService service;
    private boolean bound = false;
    private final ServiceListener listener;
    private LeLogger logger;

    /**
     * Interface used when the bind method is called to initialize the bluetooth service.
     */
    public interface ServiceListener {
        // Called when the bound service is connected
        void onServiceReady();
    }

    private final ServiceConnection connection =
            new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    final BluetoothLeService.LocalBinder binder =
                            (BluetoothLeService.LocalBinder) service;
                    // The service is stored before onServiceReady so the listener can make calls
                    // right away.
                    BluetoothFramework.instance.service = binder.getService();
                    BluetoothFramework.this.listener.onServiceReady();
                    logger.debug(this, "onServiceConnected!");
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // After a disconnect every call falls back to false, null or an empty string
                    // until the service reconnects.
                    BluetoothFramework.instance.service = null;
                    logger.debug(this, "onServiceDisconnected");
                }
            };

    /**
     * The context is not kept.
     */
    private BluetoothFramework(Context context, LeLogger logger, ServiceListener listener) {
        this.setLogger(logger);
        this.listener = listener;

    }

    /**
     * Gets the distinct instance of BluetoothFramework
     * @param context A valid context to create the instance with
     * @param logger An instance of a class implementing the LeLogger interface
     * @param listener Notified when the service is connected
     */
    public static BluetoothFramework getInstance(Context context, LeLogger logger, ServiceListener listener) {
        // Only the first call's logger and listener are used. Later arguments are ignored.
        if (BluetoothFramework.instance == null) {
            BluetoothFramework.instance = new BluetoothFramework(context, logger, listener);
        }
        return BluetoothFramework.instance;
    }

    private void setLogger(LeLogger logger) {
        // If the logger passed is null, fall back to the framework's default logger
        this.logger = (logger == null ? new LeFrameworkLogger() : logger);
    }

    /**
     * Returns the locally cached logger
     * @return The locally cached LeLogger object
     */
    public static LeLogger getLogger() {
        // Throws NullPointerException before getInstance has run. BluetoothLeService reads this
        // when it is constructed, so getInstance must come before bind.
        return BluetoothFramework.instance.logger;
    }


    /**
     * Stops scanning for Bluetooth devices
     */
    public void stopScanning() {
        if (this.service != null) {
            this.service.stopScanning();
        }
    }

    /**
     * Binds to the Bluetooth service.
     *
     * @param context A valid context to bind to the Bluetooth service
     */
    public void bind(Context context) {
        // BIND_AUTO_CREATE starts the service if it is not running. bound records only that
        // bindService returned true.
        logger.debug(this, "BluetoothFramework initialize, bind service");
        if (context.bindService(new Intent(context, BluetoothLeService.class),
                connection,
                Context.BIND_AUTO_CREATE)) {
            bound = true;
        } else {
            logger.debug(this, "Error: The requested service doesn't " +
                    "exist, or this client isn't allowed access to it.");
        }
    }

    /**
     * Starts scanning for Bluetooth devices of the given type.
     */
    public void startScanning(DeviceType deviceType) {
        if (this.service != null) {
            service.startScanning(deviceType);
        }
    }

    /**
     * Closes the connection to the given device
     */
    public void disconnectDevice(String deviceName) {
        if (this.service != null) {
            service.disconnectDevice(deviceName);
        }
    }

    /**
     * Scans for and connects to Bluetooth peripherals that match a list of PeripheralInfo objects,
     * matched by {@link PeripheralInfo#getDeviceName()}.
     *
     * @param peripherals A list of devices to scan for and, when found, attempt to connect to.
     */
    public void startScanAndConnect(List<PeripheralInfo> peripherals) {
        if (this.service != null) {
            service.startScanAndConnect(peripherals);
        }
    }

    /**
     * After obtaining the appropriate information, connect to a device
     *
     * @param type of device
     * @param deviceName name of device
     * @param deviceAddress MAC address
     * @param deviceId id of device
     * @return if connection is processing or not
     */
    public boolean connectToLock(DeviceType type, String deviceName, String deviceAddress, String deviceId) {
        boolean isConnecting = false;
        if (this.service != null) {
            isConnecting = service.connectToLock(type, deviceName, deviceAddress, deviceId);
        }
        return isConnecting;
    }

    /**
     * Send a command to a device.
     */
    public boolean sendCommand(Command command) {
        boolean result = false;
        if (this.service != null) {
            return service.sendCommand(command);
        }
        return result;
    }

    /**
     * Send a code to a device
     */
    public boolean setDeviceNumber(String device, int code) {

        boolean result = false;
        if (this.service != null) {
            return service.setDeviceNumber(device, code);
        }
        return result;
    }

    /**
     * Commands the device to take a certain state.
     */
    public boolean setDeviceState(String device, PeripheralAction state) {
        boolean result = false;
        if (this.service != null) {
            return service.setDeviceState(device, state);
        }
        return result;
    }

    public void close() {
        if (this.service != null) {
            service.close();
        }
    }

    /**
     * Unbinds from the Bluetooth service.
     */
    public void unbind(Context context) {
        logger.debug(this, "BluetoothFramework close, unbind service");
        // Unbinds after any successful bind, whether or not the service has connected.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    /**
     * Sends an encrypted command to a device
     */
    public boolean queueCommand(Command command) {
        boolean result = false;
        if (this.service != null) {
            return service.queueCommand(command);
        }
        return result;
    }

    /**
     * Disconnects the given device, keeping its connection for a later reconnect
     */
    public boolean disconnect(String deviceName) {
        boolean result = false;
        if (this.service != null) {
            result = service.disconnect(deviceName);
        }
        return result;
    }

    /**
     * Gives the state for the provided device
     */
    public PeripheralAction getDeviceState(String deviceName) {
        if (this.service != null) {
            return service.getDeviceState(deviceName);
        }
        // null when no service is bound, distinct from any state constant.
        return null;
    }

    public String getDeviceInfo(String deviceName) {
        // An empty string when no service is bound.
        String result = "";
        if (this.service != null) {
            result = service.getDeviceInfo(deviceName);
        }
        return result;
    }
}
