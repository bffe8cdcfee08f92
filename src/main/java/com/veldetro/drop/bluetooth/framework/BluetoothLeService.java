/*
 * Android bound service that finds lock peripherals by Bluetooth LE scan, connects them through
 * the PeripheralManager singleton and forwards commands to it. startScanning only reports devices
 * matching a service UUID. startScanAndConnect records a peripheral list, handles devices the
 * manager already knows, scans by name for the rest and connects each on its first result through
 * the handler. Pending names, discovered addresses and the peripheral list are shared by client
 * calls, scan callbacks and the Bluetooth-off receiver, mostly under one lock object. Clients
 * learn progress from local broadcasts whose actionTypeKey extra holds an ActionType ordinal.
 */
package com.veldetro.drop.bluetooth.framework;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.veldetro.drop.bluetooth.framework.command.Command;
import com.veldetro.drop.bluetooth.lock.DeviceType;
import com.veldetro.drop.bluetooth.lock.PeripheralAction;
import com.veldetro.drop.bluetooth.lock.PeripheralInfo;
import com.veldetro.drop.bluetooth.lock.PeripheralManager;
import com.veldetro.drop.bluetooth.lock.state.LockState;
import com.veldetro.drop.bluetooth.log.LeLogger;
import com.veldetro.drop.bluetooth.support.BluetoothSupport;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Service to handle scanning for Bluetooth peripherals, connection or disconnection
 * and the flow of events for operations on them.
 */
public class BluetoothLeService extends Service {

    // Source of bluetooth peripherals
    private BluetoothAdapter adapter;
    /**
     * Set once in onCreate together with adapter and lockManager, so every scan and command method
     * depends on onCreate having run.
     */
    private BluetoothLeScannerCompat scanner;

    // Peripheral implementation
    private PeripheralManager lockManager;

    // Logger shared with BluetoothFramework
    private final LeLogger logger = BluetoothFramework.getLogger();

    // Binder given to clients
    private final LocalBinder binder = new LocalBinder();

    /**
     * True between scanWithFilters and stopScanning; it blocks a second scan start and lets
     * getDeviceState tell an ongoing scan from a timed-out one.
     */
    private boolean scanning = false;

    // Handles scan timeout
    private final Handler handler =  new Handler();

    // Whether a discovered device is connected right away or only broadcast as discovered
    private boolean connectOnDiscover = true;

    // Lock names that are not yet discovered on scan
    private final Set<String> pendingNames = new HashSet<>();

    // Holds all Lock MAC address for discovered lock names
    private final HashMap<String, String> discoveredAddresses = new HashMap<>();

    // Peripheral matching devices on list of peripherals set by application client
    private List<PeripheralInfo> peripherals;

    /**
     * Monitor for pendingNames, discoveredAddresses lookups, the peripheral list and the manager
     * state updates coming from connection callbacks.
     */
    private final Object lock = new Object();

    /**
     * Milliseconds, so a scan is stopped and reported as timed out 15 seconds after it starts
     * unless stopScanning runs first.
     */
    private static final long SCAN_TIMEOUT_DURATION = 15000L;

    /**
     * Scan callback
     */
    private final ScanCallback scanCallback = new ScanCallback() {

        // Only the first result for a name counts: its address goes into discoveredAddresses, and
        // isDiscovered then skips later results with the same name.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            try {
                String deviceName = result.getDevice().getName();
                String deviceAddress = result.getDevice().getAddress();
                logger.debug(this, "onScanResult:" + result.getDevice().getName());
                if (!isDiscovered(deviceName)) {
                    // Lock is not yet discovered so saved MAC address and process for connection
                    discoveredAddresses.put(deviceName, deviceAddress);
                    // In connect mode the name leaves pendingNames before processResult runs, so
                    // allDiscovered can see when the last one is found; in discovery mode only a
                    // DEVICE_DISCOVERED broadcast carrying the address is sent.
                    if (connectOnDiscover) {
                        pendingNames.remove(deviceName);
                        processResult(result);
                    } else {
                        // Broadcast if lock is available for further processing
                        broadcastDeviceState(BluetoothState.BLUETOOTH_DEVICE_DISCOVERED,
                                deviceName,
                                result.getDevice().getAddress(),
                                ActionType.ACTION_TYPE_BLUETOOTH_STATE);
                    }
                }
            } catch (Exception e) {
                // Any failure while handling one result is only logged, and the scan keeps
                // delivering further results.
                logger.debug(this, e.getMessage());
            }
        }

        /**
         * Helper method to process a single scan result.
         */
        private void processResult(final ScanResult result) {
            logger.debug(this, "processResult: " + result.getDevice().getName());
            // Connection work is posted to the service's handler, which belongs to the thread that
            // created the service, instead of running inside the scanner callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Stops the scan once no name is pending. For example, with A and B pending,
                    // A's result leaves B, so scanning continues; B's result then empties the set
                    // and stops it.
                    if (allDiscovered()) {
                        stopScanning();
                    }
                    final String deviceName = result.getDevice().getName();
                    final String deviceAddress = result.getDevice().getAddress();
                    // The list is null once Bluetooth was turned off; nothing is left to connect.
                    if (BluetoothLeService.this.peripherals == null) {
                        return;
                    }
                    // Both lookups take the first peripheral with an equal name; with no match
                    // they give a null id and type, and connectDevice is still called.
                    final String deviceId = lookupPeripheralKey(deviceName);
                    final DeviceType type = lookupDeviceType(deviceName);
                    connectDevice(type, deviceName, deviceAddress, deviceId);
                }
            });
        }

        private boolean allDiscovered() {
            logger.debug(this, "allDiscovered? " + pendingNames.isEmpty());
            synchronized (lock) {
                return pendingNames.isEmpty();
            }
        }

        private String lookupPeripheralKey(String deviceName) {
            String deviceId = null;
            for (PeripheralInfo peripheral: BluetoothLeService.this.peripherals) {
                if (peripheral.getDeviceName().equals(deviceName)) {
                    deviceId = peripheral.getDeviceId();
                    break;
                }
            }
            return deviceId;
        }

        private DeviceType lookupDeviceType(String deviceName) {
            DeviceType type = null;
            for (PeripheralInfo peripheral: BluetoothLeService.this.peripherals) {
                if (peripheral.getDeviceName().equals(deviceName)) {
                    type = peripheral.getDeviceType();
                    break;
                }
            }
            return type;
        }
    };

    /**
     * ConnectionCallback keeps track of Bluetooth peripheral device states.
     */
    public interface ConnectionCallback {
        /**
         * Passed to lockManager.connect by connectDevice; reports a device's new state, the kind
         * of update and an error code.
         */
        void onStateChanged(String deviceName, PeripheralAction state,  ActionType type, int error);
    }

    private final ConnectionCallback connectionCallback = new ConnectionCallback() {
        @Override
        public void onStateChanged(String deviceName, PeripheralAction state, ActionType type, int error) {
            // Holding the lock serialises manager updates with the scan bookkeeping and the
            // Bluetooth-off reset, which use the same monitor.
            synchronized (lock) {
                lockManager.updateState(BluetoothLeService.this, deviceName, state, type, error);
            }
        }
    };

    // Handle scan timeout.
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            // Stops the scan first, then sends one general timeout broadcast and one per name
            // still pending, each without an address.
            stopScanning();
            broadcastState(BluetoothState.BLUETOOTH_SCAN_TIMEOUT.getAction());
            synchronized (lock) {
                for (String deviceName: pendingNames) {
                    broadcastDeviceState(BluetoothState.BLUETOOTH_SCAN_TIMEOUT,
                            deviceName,
                            null,
                            ActionType.ACTION_TYPE_BLUETOOTH_STATE);
                }
            }
        }
    };

    /**
     * Queued before each scan starts; stopScanning removes it, so a manual stop cancels the
     * timeout.
     */
    private void scheduleScanTimeout() {
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT_DURATION);
    }

    /**
     * A name counts as discovered once a scan result has stored its address; the map is cleared at
     * every scan start and when Bluetooth turns off.
     */
    private boolean isDiscovered(String deviceName) {
        synchronized (lock) {
            return this.discoveredAddresses.containsKey(deviceName);
        }
    }

    /**
     * Replacing the list always empties pendingNames. Passing null, as the Bluetooth-off receiver
     * does, makes queued connection runnables return without connecting.
     */
    private void setPeripherals(List<PeripheralInfo> peripherals) {
        synchronized (lock) {
            this.pendingNames.clear();
            this.peripherals = peripherals;
        }
    }

    /**
     * Checks run in order, and only the first failing one is broadcast. For example, with LE
     * supported but the adapter disabled, BLUETOOTH_OFF is sent and location permission is never
     * checked.
     */
    private boolean isReadyToScan() {
        if (!BluetoothSupport.isBluetoothLeSupported(this)) {
            logger.debug(this, "BLUETOOTH_NOT_SUPPORTED");
            broadcastState(BluetoothState.BLUETOOTH_NOT_SUPPORTED.getAction());
        } else if (adapter == null || !adapter.isEnabled()) {
            logger.debug(this, "BLUETOOTH_OFF");
            broadcastState(BluetoothState.BLUETOOTH_OFF.getAction());
        } else if (!BluetoothSupport.isLocationPermissionGranted(this)) {
            logger.debug(this, "BLUETOOTH_LOCATION_OFF");
            broadcastState(BluetoothState.LOCATION_OFF.getAction());
        } else {
            return true;
        }
        return false;
    }

    /**
     * Registers the peripheral under its name with the deviceId given to setAddress, then asks the
     * manager to connect with connectionCallback for later state changes. A false result reaches
     * the client as BLUETOOTH_CONNECT_FAILURE with code 108.
     */
    private boolean connectDevice(DeviceType type, String deviceName, String deviceAddress, String deviceId) {
        boolean successfullyConnecting = false;
        lockManager.createPeripheral(deviceName, type);
        lockManager.setAddress(deviceName, deviceId);
        successfullyConnecting = lockManager.connect(this,
                deviceName,
                deviceAddress,
                true,
                this.connectionCallback);
        if (!successfullyConnecting) {
            logger.debug(this, "Could not connect to " + deviceName);
            lockManager.updateState(getApplicationContext(), deviceName,
                    BluetoothState.BLUETOOTH_CONNECT_FAILURE, ActionType.ACTION_TYPE_BLUETOOTH_STATE,
                    BluetoothErrorCodes.Reason.REASON_ATTEMPT_CONNECTION_ERROR.getCode());
        }
        return successfullyConnecting;
    }

    /**
     * Starts authentication through the manager; only a false return is reported, with code 112.
     */
    private void reportAuthFailure(String deviceName) {
        // Need to notify caller this device failed to authenticate, not just connect
        if (!lockManager.authenticate(deviceName)) {
            lockManager.updateState(getApplicationContext(), deviceName,
                    BluetoothState.BLUETOOTH_CONNECT_FAILURE, ActionType.ACTION_TYPE_BLUETOOTH_STATE,
                    BluetoothErrorCodes.Reason.REASON_ATTEMPT_AUTHENTICATION_ERROR.getCode());
        }
    }

    private void scanWithFilters(ArrayList<ScanFilter> filters) {
        // Each scan starts with no discovered names, so every matching device found in this scan
        // is handled again.
        discoveredAddresses.clear();
        // A report delay of 0 delivers each result through onScanResult as it arrives rather than
        // in batches.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(2)
                .setReportDelay(0L)
                .build();
        // The 15-second timeout is queued before the scanner starts.
        scheduleScanTimeout();
        this.scanner.startScan(filters, settings, scanCallback);
        this.scanning = true;
    }

    private void scanForPeripherals() {
        // Does nothing when no name is pending, so a list whose devices are all known, connected,
        // connecting or already discovered starts no scan.
        logger.debug(this, "discoverPeripherals" + pendingNames.size());
        synchronized (lock) {
            if (!pendingNames.isEmpty()) {
                ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
                for (String deviceName: pendingNames) {
                    logger.debug(this, "deviceId:" + deviceName);
                    // One name filter per pending device; the scanner reports a result that
                    // matches any one of them.
                    final ScanFilter filter = new ScanFilter.Builder().setDeviceName(deviceName)
                            .build();
                    filters.add(filter);
                    logger.debug(this, "Add filter to scan" + deviceName);
                    // Broadcast scanning to caller for each lock name being scanned for
                    this.broadcastDeviceState(BluetoothState.BLUETOOTH_SCANNING,
                            deviceName,
                            null,
                            ActionType.ACTION_TYPE_BLUETOOTH_STATE);
                }
                scanWithFilters(filters);
            }
        }
    }

    /**
     * Acts only while scanning, so repeated calls do nothing; removing scanTimeout keeps a stopped
     * scan from later broadcasting a timeout.
     */
    public void stopScanning() {
        if (this.scanning) {
            this.scanning = false;
            handler.removeCallbacks(scanTimeout);
            this.scanner.stopScan(scanCallback);
        }
    }

    /**
     * Starts scanning for Bluetooth peripherals of the given type.
     *
     * Scanning stops after the scan timeout.
     */
    public void startScanning(DeviceType deviceType) {
        // Discovery-only mode: results are broadcast as DEVICE_DISCOVERED and are never connected.
        try {
            if (isReadyToScan()) {
                if (!this.scanning) {
                    this.connectOnDiscover = false;
                    ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
                    // Scan for manufacturers who are supported
                    if (deviceType == DeviceType.LOCK_LOCKITRON) {
                        final ScanFilter filter = new ScanFilter.Builder()
                                .setServiceUuid(ParcelUuid.fromString("A1A51A18-7B77-47D2-91DB-34A48DCD3DE9"))
                                .build();
                        filters.add(filter);
                    }
                    if (!filters.isEmpty()) {
                        scanWithFilters(filters);
                    }
                }
            } else {
                logger.debug(this, "Error in startScanningForAll");
            }
        } catch (Exception e) {
            logger.debug(this, Log.getStackTraceString(e));
        }
    }

    /**
     * Starts scanning for a specific Bluetooth peripheral names set by application client.
     *
     * Devices already connected, connecting or discovered through the peripheral manager
     * are handled without scanning.
     *
     * @param peripherals the list of peripherals used for matching Bluetooth devices
     */
    public void startScanAndConnect(List<PeripheralInfo> peripherals) {
        // A call made while a scan is running is ignored and keeps the earlier peripheral list.
        try {
            logger.debug(this, "startScanAndConnect");
            lockManager.printPeripherals();
            if (isReadyToScan()) {
                if (!this.scanning) {
                    // Setting the list clears pendingNames, so only names added by the loop below
                    // are scanned for.
                    setPeripherals(peripherals);
                    this.connectOnDiscover = true;
                    for (PeripheralInfo peripheral : peripherals) {
                        logger.debug(this, "___ PeripheralInfo___ " + peripheral.getDeviceName() + " , " +
                                peripheral.getDeviceId());
                        // Every listed device is registered with the manager before its state is
                        // checked.
                        lockManager.createPeripheral(peripheral.getDeviceName(), peripheral.getDeviceType());
                        lockManager.setAddress(peripheral.getDeviceName(), peripheral.getDeviceId());
                        final String deviceName = peripheral.getDeviceName();
                        // Check the state currently held by the manager
                        final PeripheralAction deviceState = lockManager.getState(this, deviceName);
                        // Branches are tried in order. A known LOCK or UNLOCK state needs nothing,
                        // and a connected device may need authentication. A connecting one is left
                        // alone, and one with an address from an earlier scan is connected
                        // directly. Only the rest are added to pendingNames.
                        if (deviceState == LockState.LOCK || deviceState == LockState.UNLOCK) {
                            logger.debug(this, deviceName + ": Device state is known: " + deviceState +
                                    ", nothing to do.");
                        }
                        else if (lockManager.isConnected(deviceName)) {
                            logger.debug(this, deviceName + ": Device is already connected: " +
                                    deviceState);
                            // Only with a key from the device list: with none, authenticating again reruns
                            // the keyless setup handshake, which restarts the pipe and its command in flight.
                            if (lockManager.shouldAuthenticate(deviceName) && peripheral.getDeviceId() != null) {
                                logger.debug(this, deviceName + ": Device should authenticate");
                                reportAuthFailure(deviceName);
                            }
                        }
                        else if (lockManager.isConnecting(deviceName)) {
                            logger.debug(this, deviceName + ": Device is already connecting, " +
                                    "nothing to do " + deviceState);
                        }
                        else if (isDiscovered(peripheral.getDeviceName())) {
                            // The address comes from an earlier scan and stays available only
                            // until the next scan start clears the map.
                            String deviceAddress = discoveredAddresses.get(peripheral.getDeviceName());
                            logger.debug(this, deviceName + ": Device is already discovered, addr=" +
                                    deviceAddress + ".connect to it." + deviceState);
                            connectDevice(peripheral.getDeviceType(), peripheral.getDeviceName(),
                                    deviceAddress, peripheral.getDeviceId());
                        }
                        else {
                            logger.debug(this, "\nAdd devices to scan" + peripheral.getDeviceName());
                            synchronized (lock) {
                                this.pendingNames.add(peripheral.getDeviceName());
                            }
                        }
                    }
                    // Starts a name-filtered scan only if the loop left names pending.
                    scanForPeripherals();

                } else {
                    logger.debug(this, "startScanAndConnect: already scanning");
                }
            } else {
                logger.debug(this, "No permission to startScanAndConnect");
            }
        } catch (Exception e) {
            // A failure anywhere in the call, including a null list, is only logged.
            logger.debug(this, Log.getStackTraceString(e));
        }
    }

    /**
     * Connects with a known address and no scan. It runs the same readiness checks as a scan,
     * works only for DeviceType.LOCK_LOCKITRON and returns false otherwise.
     */
    public boolean connectToLock(DeviceType type, String deviceName, String deviceAddress, String deviceId) {
        boolean successfullyConnecting = false;
        synchronized (lock) {
            if (isReadyToScan() && type == DeviceType.LOCK_LOCKITRON) {
                successfullyConnecting = connectDevice(type, deviceName, deviceAddress, deviceId);
            }
        }
        return successfullyConnecting;
    }

    /**
     * Starts the command over the encrypted pipe of the device named by command.getLockId; the
     * boolean is the manager's answer.
     */
    public boolean sendCommand(Command command) {
        boolean result = false;
        result = lockManager.startEncryptedPipeCommand(command.getLockId(), command);
        return result;
    }

    public boolean disconnect(String deviceName) {
        boolean result = true;
        result = lockManager.disconnect(deviceName);
        return result;
    }

    public boolean setDeviceNumber(String device, int number) {
        return lockManager.sendCode(device, number);
    }

    public boolean setDeviceState(String device, PeripheralAction action) {
        return lockManager.actuate(device, action);
    }

    /**
     * Example: a device the manager reports as UNKNOWN whose name is still pending reads
     * BLUETOOTH_SCANNING during the scan and BLUETOOTH_SCAN_TIMEOUT after it. Names that are not
     * pending return the manager's state unchanged.
     */
    public PeripheralAction getDeviceState(String deviceName) {
        PeripheralAction deviceState = lockManager.getState(this, deviceName);
        // Unknown devices still waiting for discovery report the scan state instead
        if (deviceState == LockState.UNKNOWN) {
            if (pendingNames.contains(deviceName)) {
                if (scanning) {
                    return BluetoothState.BLUETOOTH_SCANNING;
                }
                return BluetoothState.BLUETOOTH_SCAN_TIMEOUT;
            }
        }
        return deviceState;
    }

    /**
     * Stops any scan, then asks the manager to disconnect every device; onDestroy also goes
     * through here.
     */
    public void close() {
        stopScanning();
        lockManager.disconnectAll();
    }

    /**
     * Sends an encrypted command to a device.
     */
    public boolean queueCommand(Command command) {
        // Unlike sendCommand, this hands the command to the manager's encrypted-command call
        // rather than starting a pipe command.
        return lockManager.sendEncryptedCommand(command.getLockId(), command);
    }

    public void disconnectDevice(String deviceName) {
        // Closes the device's peripheral in the manager, whereas disconnect calls the manager's
        // disconnect.
        lockManager.closePeripheral(deviceName);
    }

    public String getDeviceInfo(String deviceName) {
        return lockManager.getDeviceData(deviceName);
    }

    /**
     * Returned from onBind, so an in-process client such as BluetoothFramework gets this service
     * object directly.
     */
    public class LocalBinder extends Binder {

        public BluetoothLeService getService() {
            // BluetoothLeService instance
            return BluetoothLeService.this;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug(this, "**** onCreate ******");

        // The adapter guard makes this setup run once. requireNonNull throws when no
        // BluetoothManager system service exists.
        if (this.adapter == null) {
            this.adapter = Objects.requireNonNull((BluetoothManager)
                    getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            this.scanner = BluetoothLeScannerCompat.getScanner();
            lockManager = PeripheralManager.getInstance();

            // Listens for adapter state changes until onDestroy unregisters the receiver.
            registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug(this, "***** onDestroy ******");
        // close runs before the receiver is removed and before the manager's cache and the pending
        // names are cleared.
        close();
        unregisterReceiver(stateReceiver);
        // Clear internal cache
        lockManager.clear();
        pendingNames.clear();
    }

    /**
     * Detects when Bluetooth adapter is turned off, clears all states and
     * broadcasts BLUETOOTH_OFF to the client.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Only the change to STATE_OFF acts; every other adapter state is ignored.
                if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
                    logger.debug(this, "BLUETOOTH STATE_OFF");
                    stopScanning();

                    synchronized (lock) {
                        // Closes all peripherals and empties the manager's cache and discovered
                        // addresses. It then drops the peripheral list and pending names before
                        // the client hears BLUETOOTH_OFF.
                        lockManager.closeAll();
                        lockManager.clear();
                        discoveredAddresses.clear();
                        setPeripherals(null);

                        broadcastState(BluetoothState.BLUETOOTH_OFF.getAction());
                    }
                }
            }
        }
    };

    /**
     * Sent as an in-app local broadcast. actionTypeKey carries the ordinal of
     * ACTION_TYPE_BLUETOOTH_STATE, which receivers can map back with ActionType.fromOrdinal, so
     * reordering ActionType constants changes what they read.
     */
    private void broadcastState(String action) {
        final LocalBroadcastManager broadCaster =
                LocalBroadcastManager.getInstance(getApplicationContext());

        final Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("actionTypeKey", ActionType.ACTION_TYPE_BLUETOOTH_STATE.ordinal());
        broadCaster.sendBroadcast(intent);
    }

    /**
     * The action is the state's getAction string; deviceAddressKey is left out when address is
     * null, as for scanning and timeout broadcasts.
     */
    private void broadcastDeviceState(PeripheralAction state, String device, String address, ActionType type) {
        LocalBroadcastManager broadCaster = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent();
        intent.setAction(state.getAction());

        intent.putExtra("deviceNameKey", device);
        if (address != null) {
            intent.putExtra("deviceAddressKey", address);
        }
        intent.putExtra("actionTypeKey", type.ordinal());
        broadCaster.sendBroadcast(intent);
    }
}
