/*
 * Wraps one Bluetooth LE framework instance, created only when the device supports LE, and
 * forwards lock scanning, connection, command and state calls to it. When the framework is absent,
 * a forwarder logs and returns false, an empty string or a not-supported state. Binding is
 * asynchronous: initialize binds, and the framework, given this object as its listener, later
 * calls onServiceReady, which sets serviceReady. scanAndConnectAll turns lock devices into
 * PeripheralInfo entries and either connects them at once or parks them in pendingDevices and
 * binds, so that onServiceReady connects them later. close unbinds and resets both fields.
 */
package com.veldetro.api.ble;

import android.content.Context;
import android.util.Log;

import com.veldetro.logging.AppLogger;
import com.veldetro.drop.bluetooth.framework.BluetoothFramework;
import com.veldetro.drop.bluetooth.framework.BluetoothState;
import com.veldetro.drop.bluetooth.framework.command.Command;
import com.veldetro.drop.bluetooth.lock.DeviceType;
import com.veldetro.drop.bluetooth.lock.PeripheralAction;
import com.veldetro.drop.bluetooth.lock.PeripheralInfo;
import com.veldetro.drop.bluetooth.lock.state.LockState;
import com.veldetro.drop.bluetooth.support.BluetoothSupport;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.LockDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrap the bluetooth service framework
 * Manage lock lifecycle, too
 */

public class BluetoothService implements BluetoothFramework.ServiceListener
{
    private final Context context;
    private BluetoothFramework framework;
    /**
     * Set only by onServiceReady and cleared by close; scanAndConnectAll reads it to choose
     * between connecting now and deferring.
     */
    private boolean serviceReady;
    /**
     * Lock list waiting for onServiceReady, or null when nothing is pending. A second
     * scanAndConnectAll before readiness replaces the earlier list rather than merging with it.
     */
    private List<PeripheralInfo> pendingDevices;

    public BluetoothService(Context context) {
        this.context = context;
        if (BluetoothSupport.isBluetoothLeSupported(context)) {
            // When LE is unsupported, framework stays null for the object's lifetime, and every
            // forwarding method below takes its not-initialized branch.
            framework = BluetoothFramework.getInstance(context, new BluetoothLogAdapter(), this);
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, "Bluetooth Framework not initialized.");
        }
    }

    /**
     * Shared by scanAndConnectAll and onServiceReady; the whole list goes to the framework in a
     * single call.
     */
    private void connectDevices(List<PeripheralInfo> btDeviceList)
    {
        if (framework != null) {
            framework.startScanAndConnect(btDeviceList);
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "doScanAndConnect error: bluetooth framework not initialized.");
        }
    }

    /**
     * Synchronized with close, so a bind and an unbind on the same object never interleave. Bind
     * exceptions are logged and swallowed, so callers such as scanAndConnectAll carry on and any
     * parked list stays parked.
     */
    public synchronized void initialize() {
        try
        {
            AppLogger.log(AppLogger.LogLevel.DEBUG, this, "initialize");
            if (framework != null) {
                framework.bind(context);
            }
        }
        catch (Exception e)
        {
            AppLogger.log(AppLogger.LogLevel.ERROR, Log.getStackTraceString(e));
        }
    }


    public void scanForAllDevices(DeviceType lockitron) {
        if (framework != null) {
            framework.startScanning(lockitron);
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "scanForAllDevices error: bluetooth framework not initialized.");
        }
    }


    /**
     * Only devices whose isLock() is true are kept. Each is cast to LockDevice, so isLock must
     * imply that type or a ClassCastException follows. Example: three devices, one of them a lock,
     * give a one-element list.
     */
    void scanAndConnectAll(List<Device2> devices) {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "scanAndConnectAll");
        if (framework != null) {
            List<PeripheralInfo> btDeviceList = new ArrayList<>();

            for (Device2 currentDevice: devices)
            {
                if (currentDevice.isLock())
                {
                    LockDevice dev = (LockDevice) currentDevice;
                    // Each entry pairs the serial number with the access key from the lock's
                    // current state, typed as LOCK_LOCKITRON.
                    btDeviceList.add(new PeripheralInfo(dev.getSerialNumber(), dev.getState().getAccessKey(), DeviceType.LOCK_LOCKITRON));
                }
            }

            // An empty lock list follows the same path as any other list: it goes straight to
            // connectDevices when the service is ready and is parked otherwise.
            if (serviceReady) {
                connectDevices(btDeviceList);
            } else {
                AppLogger.log(AppLogger.LogLevel.ERROR, this, "Bluetooth Service not initialized");
                // The list is stored before initialize, so a readiness callback that arrives any
                // time after the bind starts finds it.
                pendingDevices = btDeviceList;
                initialize();
            }
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "scanAndConnectAll error: bluetooth framework not initialized.");
        }
    }

    public boolean connect(DeviceType lockitron, String address, String sn, String permToken)
    {
        if (framework != null) {
            return framework.connectToLock(lockitron, address, sn, permToken);
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "connect error: bluetooth framework not initialized.");
            return false;
        }
    }


    boolean startEncryptedCommand(Command command) {
        if (framework != null) {
            return framework.sendCommand(command);
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "startEncryptedCommand error: bluetooth framework not initialized.");
            return false;
        }
    }


    /**
     * doorAction 1 maps to UNLOCK and 0 to LOCK. Any other value, for example 2, returns false
     * without logging, while a missing framework or a non-Bluetooth device returns false with an
     * error log.
     */
    boolean actuateDevice(Device2 device, int doorAction)
    {
        LockState cmd;
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "actuateDevice " + device.getSerialNumber());
        if (framework != null && device.isBluetooth())
        {
            switch (doorAction)
            {
                case 1:
                    cmd = LockState.UNLOCK;
                    break;
                case 0:
                    cmd = LockState.LOCK;
                    break;
                default:
                    return false;
            }
            return framework.setDeviceState(device.getSerialNumber(), cmd);
        }
        else
        {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "actuateDevice error");
            return false;
        }
    }


    public boolean disconnect(String deviceName)
    {
        if (framework != null) {
            return framework.disconnect(deviceName);
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "disconnect error: bluetooth framework not initialized.");
            return false;
        }
    }

    boolean cancelEncryptedCommand(String serialNumber, int reason) {
        if (framework != null) {
            // The cancel is delegated to framework.setDeviceNumber with the serial number and
            // reason code unchanged, and its boolean is returned as is.
            return framework.setDeviceNumber(serialNumber, reason);
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "cancelEncryptedCommand error: bluetooth framework not initialized.");
            return false;
        }
    }


    /**
     * Besides unbinding, close also clears readiness and the parked list, so the next
     * scanAndConnectAll parks its list again and rebinds.
     */
    public synchronized void close()
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "close"); try
        {
            if (framework != null) {
                framework.unbind(context);

                // If framework.unbind throws, these two lines are skipped and both fields keep
                // their values.
                serviceReady = false;
                pendingDevices = null;
            }
        }
        catch (Exception e)
        {
            AppLogger.log(AppLogger.LogLevel.ERROR, Log.getStackTraceString(e));
        }
    }

    /**
     * Unlike the other forwarders, this one does nothing and logs nothing when the framework is
     * absent.
     */
    public void forgetDevice(String serialNumber)
    {
        if (framework != null) {
            framework.disconnectDevice(serialNumber);
        }
    }

    boolean continueEncryptedCommand(Command command) {
        if (framework != null) {
            return framework.queueCommand(command);
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "continueEncryptedCommand error: bluetooth framework not initialized.");
            return false;
        }
    }

    /**
     * Without a framework the result is BLUETOOTH_NOT_SUPPORTED rather than null, so callers
     * always receive a value.
     */
    PeripheralAction getDeviceState(String serialNumber)
    {
        if (framework != null) {
            return framework.getDeviceState(serialNumber);
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "getDeviceState error: bluetooth framework not initialized.");
            return BluetoothState.BLUETOOTH_NOT_SUPPORTED;
        }
    }

    public void stopScanning() {
        if (framework != null) {
            framework.stopScanning();
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "stopScanning error: bluetooth framework not initialized.");
        }
    }

    String getDeviceToken(String serialNumber) {
        if (framework != null) {
            return framework.getDeviceInfo(serialNumber);
        } else {
            // An absent framework yields an empty token with no log entry.
            return "";
        }
    }

    /**
     * Unlike close, this leaves the binding, serviceReady and pendingDevices untouched and only
     * closes the framework.
     */
    void disconnectAll() {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "disconnectAll");
        if (framework != null) {
            framework.close();
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "disconnectAll error: bluetooth framework not initialized.");
        }
    }

    /**
     * Readiness is set first, so any later scanAndConnectAll connects directly. The parked list is
     * connected once and then cleared, so a further readiness callback does not reconnect it.
     */
    @Override
    public void onServiceReady() {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Bluetooth service initialized");
        serviceReady = true; // ok to send scans now
        if (pendingDevices != null) {
            AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Start a scan");
            connectDevices(pendingDevices);
        }
        pendingDevices = null; // clear it for next time (if any)
    }

}
