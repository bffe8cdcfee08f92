/*
 * Drives one BLE lock over GATT. It connects, runs an HMAC challenge handshake with a stored
 * access key, reads and tracks the lock state, opens an encrypted command pipe when the lock
 * offers one, and keeps the link alive with periodic refresh writes. Public methods only post
 * messages to bleHandler, and the GATT callbacks turn each event into a message too, so every
 * state change runs in handleMessage on the single "BleThread" looper. Each handshake step is
 * started by the completion of the step before it, so the order is fixed: discovery, response
 * notify, challenge read, HMAC write, auth result read, status notify, initial status read, then
 * pipe setup. Lock and connection states go to the ConnectionCallback through setState, and
 * encrypted-pipe events go out as local broadcasts. Timers on the same handler bound connecting
 * (15 s), close after a requested disconnect (3 s) and the reconnect after an unrequested drop
 * (500 ms).
 */
package com.veldetro.drop.bluetooth.lock.auth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.veldetro.drop.bluetooth.framework.ActionType;
import com.veldetro.drop.bluetooth.framework.BluetoothErrorCodes;
import com.veldetro.drop.bluetooth.framework.BluetoothFramework;
import com.veldetro.drop.bluetooth.framework.BluetoothLeService;
import com.veldetro.drop.bluetooth.framework.BluetoothState;
import com.veldetro.drop.bluetooth.framework.command.Command;
import com.veldetro.drop.bluetooth.framework.command.CommandQueue;
import com.veldetro.drop.bluetooth.framework.command.EncryptedEvent;
import com.veldetro.drop.bluetooth.framework.command.PayloadCodec;
import com.veldetro.drop.bluetooth.lock.PeripheralAction;
import com.veldetro.drop.bluetooth.lock.PeripheralConnection;
import com.veldetro.drop.bluetooth.lock.state.LockState;
import com.veldetro.drop.bluetooth.lock.state.gatt.packet.Packet;
import com.veldetro.drop.bluetooth.lock.state.gatt.packet.PacketException;
import com.veldetro.drop.bluetooth.log.LeLogger;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * handleMessage returns true for every what value, so the Handler never falls back to its own
 * handleMessage.
 */
public class LockClient implements Handler.Callback, PeripheralConnection {

    private final Context context;
    /**
     * Both are created once in the constructor. bleHandler is the only route by which public
     * methods and GATT callbacks reach this state, and the public methods return false instead of
     * posting when it is null.
     */
    private HandlerThread handlerThread;
    private Handler bleHandler;
    private final BluetoothManager bluetoothManager;
    /**
     * Set by connectGatt in doConnect, and set to null only by close and handleConnectionError
     * after gatt.close(). A non-null gatt that is not connected is reused with gatt.connect()
     * instead of opening a new one.
     */
    private BluetoothGatt gatt;
    /**
     * Rebuilt from the discovered services on every MSG_SERVICES_DISCOVERED. The handshake, the
     * pipe and the refresh all look their characteristics up through it, so none of those steps
     * can run before discovery.
     */
    private GattCharacteristics gattProfile;
    private final BluetoothDevice device;
    /**
     * authenticating is set when the handshake starts. markAuthenticated clears it and sets
     * authenticated after the initial status read. shouldAuthenticate is true only while both are
     * false, and handleConnected skips discovery while authenticating is true.
     */
    private boolean authenticated;
    private boolean authenticating;
    private boolean encryptedPipeReady;
    /**
     * Set by enableStatusNotification so that the next status read is taken as the initial lock
     * state, which ends the handshake. readLockStatus clears it.
     */
    private boolean initialLockStatusPending;
    /**
     * Set only by doDisconnect and cleared by resetConnection. It decides whether a
     * STATE_DISCONNECTED ends the session or schedules a reconnect.
     */
    private boolean disconnectRequested;
    /**
     * Written by connect on the caller's thread, and by handleServicesDiscovered when a non-null
     * key arrives. With a null key the HMAC handshake is skipped and only the device-name
     * characteristic is read.
     */
    private String accessKey;
    private final BluetoothLeService.ConnectionCallback stateListener;

    /**
     * Holds whichever PeripheralAction was reported last, BluetoothState connection states and
     * LockState lock states alike. actuate compares against it, and setState reports only when it
     * changes.
     */
    private PeripheralAction mLockState = LockState.UNKNOWN;
    /**
     * The single encrypted command in flight. getWriteNonce or sendEncryptedCommand sets it, and
     * only clearEncryptedCommand or a completed response read clears it.
     */
    private Command currentCommand;

    private String softwareRevision;
    private final String deviceName;
    private final CommandQueue encryptedPipeController;
    /**
     * While true, every handled message pushes the next refresh write 55 s further out. It is set
     * once the handshake or the pipe setup finishes, and cleared by handleConnected and
     * resetConnection.
     */
    private boolean keepAlive;
    /**
     * Set true in handleConnected and cleared only by resetConnection. isConnected therefore stays
     * true from the first connect event until the session is reset, and the refresh write also
     * requires it.
     */
    private boolean servicesDiscovering;
    /**
     * Reported by isConnecting. setConnectionTimeout sets it; only handleConnected and
     * resetConnection clear it, not cancelConnectionTimeout.
     */
    private boolean connectionTimeoutPending;
    /**
     * The last code passed to handleConnectionError; it is read only by the log line in
     * resetConnection.
     */
    private int errorCode;
    /**
     * Makes getWriteNonce refuse while a write-nonce read is outstanding. It is cleared by
     * clearEncryptedCommand and by a completed response read, not when the nonce itself arrives.
     */
    private boolean nonceRequested;
    /**
     * Guards currentCommand and nonceRequested in the handler-thread methods that read or clear
     * them.
     */
    private final Object commandLock;

    private final LeLogger log = BluetoothFramework.getLogger();
    /**
     * Each callback only classifies the event, by characteristic UUID and state, and posts a
     * message to bleHandler; no handshake logic runs here. An exception in any callback becomes a
     * MSG_GATT_FAILURE carrying a reason code specific to that callback.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Posts the reason's code as the message obj, which handleMessage unboxes as an Integer
        // for handleConnectionError.
        private void handleGattError(BluetoothErrorCodes.Reason reason) {
            if (bleHandler != null) {
                log.debug(this, "handleGattError: " + reason.name());
                bleHandler.obtainMessage(LockClient.MSG_GATT_FAILURE, reason.getCode()).sendToTarget();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            try {
                log.debug(this, "onConnectionStateChange " + gatt.getDevice().getName());

                // A non-success status skips the newState switch, and the raw GATT status, not a
                // Reason code, becomes the error code given to handleConnectionError.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            log.debug(this, "STATE_CONNECTED");
                            bleHandler.sendEmptyMessage(LockClient.MSG_GATT_CONNECTED);
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            log.debug(this, "STATE_DISCONNECTED");
                            // A STATE_DISCONNECTED that doDisconnect did not ask for is not
                            // treated as the end of the session. The pipe is marked not ready, the
                            // current encrypted command is failed with REASON_CONNECTION_CLOSED, and
                            // it reconnects after 500 ms with the stored access key. Flags such as
                            // authenticating are left as they were.
                            if (disconnectRequested) {
                                bleHandler.sendEmptyMessage(LockClient.MSG_GATT_DISCONNECTED);
                            } else {
                                encryptedPipeReady = false;
                                bleHandler.obtainMessage(LockClient.MSG_ENCRYPTED_PIPE_CANCEL_COMMAND, BluetoothErrorCodes.Reason.REASON_CONNECTION_CLOSED.getCode()).sendToTarget();
                                // reconnectRunnable calls connect(true, accessKey), so the retry
                                // asks for autoConnect and, since gatt is still open, reuses it
                                // through gatt.connect().
                                bleHandler.postDelayed(reconnectRunnable, 500);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    bleHandler.obtainMessage(LockClient.MSG_GATT_FAILURE, status).sendToTarget();
                    log.error(this, "MSG_GATT_FAILURE: " + status);
                }
            } catch (Exception e) {
                log.debug(this, Log.getStackTraceString(e));
                handleGattError(BluetoothErrorCodes.Reason.REASON_GATT_CONNECT_ERROR);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                super.onServicesDiscovered(gatt, status);
                // The status argument is not checked here. handleServicesDiscovered fails the
                // connection instead when gatt returns no services.
                bleHandler.sendEmptyMessage(LockClient.MSG_SERVICES_DISCOVERED);
            } catch (Exception e) {
                log.debug(this, Log.getStackTraceString(e));
                handleGattError(BluetoothErrorCodes.Reason.REASON_GATT_SERVICE_DISCOVERY_ERROR);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // Write completions on this UUID post a message only while authenticated is false,
                // so later writes do not rerun the auth-result read. The write status is not
                // checked.
                if (characteristic.getUuid().toString().equalsIgnoreCase("562E4701-C08E-4547-A7B0-908823260DF3")) {
                    if (!authenticated) {
                        bleHandler.sendEmptyMessage(LockClient.MSG_WROTE_AUTH_DATA_TO_RX);
                    }
                } else if (characteristic.getUuid().toString().equalsIgnoreCase("0D08DEAF-99F7-48C5-AB62-EE2EC52D48B8")) {
                    // This completion leads to writeRequestPayload, so the request payload is only
                    // written after a completed write on this UUID.
                    bleHandler.sendEmptyMessage(LockClient.MSG_WRITE_ENCRYPTED_PIPE_READ_NONCE_COMPLETE);
                }
            } catch (Exception e) {
                log.debug(this, Log.getStackTraceString(e));
                handleGattError(BluetoothErrorCodes.Reason.REASON_GATT_CHAR_WRITE_ERROR);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Message msg;

            try {
                super.onCharacteristicRead(gatt, characteristic, status);
                // The case labels are upper case, so the UUID string is upper-cased before the
                // switch; reads of any other UUID post nothing. The status UUID posts an empty
                // message because readLockStatus takes the value from gattProfile's indicate
                // characteristic. The other cases pass the value, decoded by PayloadCodec for the
                // two pipe characteristics.
                switch (characteristic.getUuid().toString().toUpperCase()) {
                    case "26397326-157C-4364-ACAD-E7441B43E3FC":
                        bleHandler.sendEmptyMessage(LockClient.MSG_READ_STATUS);
                        return;

                    case "1A53E107-58F7-47E5-A919-ACC9E05A908B":
                        msg = bleHandler.obtainMessage(LockClient.MSG_READ_USER_AUTHENTICATED_CMD_FROM_TX, characteristic.getValue());
                        break;

                    case "00002A28-0000-1000-8000-00805F9B34FB":
                        msg = bleHandler.obtainMessage(LockClient.MSG_GOT_SOFTWARE_REVISION, characteristic.getValue());
                        break;

                    case "0D08DAEF-99F7-48C5-AB62-EE2EC52D48B8":
                        msg = bleHandler.obtainMessage(LockClient.MSG_GET_ENCRYPTED_PIPE_WRITE_NONCE_COMPLETE, PayloadCodec.decode(characteristic.getValue()));
                        break;

                    case "0D08DEAD-99F7-48C5-AB62-EE2EC52D48B8":
                        msg = bleHandler.obtainMessage(LockClient.MSG_ENCRYPTED_PIPE_READ_COMPLETE, PayloadCodec.decode(characteristic.getValue()));
                        break;

                    default:
                        return;
                }
                msg.sendToTarget();
            } catch (Exception e) {
                log.debug(this, Log.getStackTraceString(e));
                handleGattError(BluetoothErrorCodes.Reason.REASON_GATT_CHAR_READ_ERROR);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                super.onCharacteristicChanged(gatt, characteristic);
                if (characteristic.getUuid().toString().equalsIgnoreCase("26397326-157C-4364-ACAD-E7441B43E3FC")) {

                    // Byte 1 is read as unsigned. Exactly 1 means LOCK and any other value, for
                    // example 2, means UNLOCK. If the value is shorter than two bytes, getIntValue
                    // returns null, unboxing it throws, and the catch reports
                    // REASON_GATT_CHAR_NOTIFY_ERROR.
                    LockState action = (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1) == 1) ? LockState.LOCK : LockState.UNLOCK;
                    bleHandler.obtainMessage(LockClient.MSG_CURRENT_LOCK_STATE_NOTIFIED, action).sendToTarget();
                } else if (characteristic.getUuid().toString().equalsIgnoreCase("0D08DEAD-99F7-48C5-AB62-EE2EC52D48B8")) {

                    // Only a change signal is posted; readEncryptedPipeResponse fetches the
                    // response with an explicit read.
                    bleHandler.sendEmptyMessage(LockClient.MSG_ENCRYPTED_PIPE_READ_CHANGED);
                }
            } catch (Exception e) {
                log.debug(this, Log.getStackTraceString(e));
                handleGattError(BluetoothErrorCodes.Reason.REASON_GATT_CHAR_NOTIFY_ERROR);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                super.onDescriptorWrite(gatt, descriptor, status);

                // Each descriptor-write completion is mapped to the next handshake or pipe step by
                // the UUID of its owning characteristic. The write status is not checked.
                switch(descriptor.getCharacteristic().getUuid().toString().toUpperCase()) {

                    case "C2BEA3D2-AE33-4E9F-ABEE-E05377F8623F":
                        bleHandler.sendEmptyMessage(LockClient.MSG_TX_READY_NOTIFY_ENABLED);
                        break;

                    case "26397326-157C-4364-ACAD-E7441B43E3FC":
                        bleHandler.sendEmptyMessage(LockClient.MSG_STATUS_NOTIFY_ENABLED);
                        break;

                    case "0D08DAEF-99F7-48C5-AB62-EE2EC52D48B8":
                        bleHandler.sendEmptyMessage(LockClient.MSG_ENABLED_ENCRYPTED_PIPE_WRITE_NONCE);
                        break;

                    case "0D08DEAD-99F7-48C5-AB62-EE2EC52D48B8":
                        bleHandler.sendEmptyMessage(LockClient.MSG_ENABLED_ENCRYPTED_PIPE_READ);
                        break;

                    default:
                }
            } catch (Exception e) {
                log.debug(this, Log.getStackTraceString(e));
                handleGattError(BluetoothErrorCodes.Reason.REASON_GATT_DESC_WRITE_ERROR);
            }
        }

    };

    /**
     * Refresh writes are 55 s apart. handleMessage restarts this delay after every message while
     * keepAlive is set, so a write happens only after 55 s without a handled message; posted
     * Runnables do not pass through handleMessage.
     */
    private static final long REFRESH_INTERVAL = 55000;
    private final Runnable refreshRunnable = new Runnable() {

        // Writes a type 96 packet with no payload to the notify characteristic, only while
        // servicesDiscovering and keepAlive are both true. A PacketException is logged and the
        // write is skipped, but run still schedules the next attempt.
        private void sendRefreshCommand() {
            log.error(this, "sendRefreshCommand : " + deviceName);
            if (servicesDiscovering && keepAlive) {
                BluetoothGattCharacteristic btChar = gattProfile.getNotifyCharacteristic();
                try {
                    Packet packet = new Packet((byte) 96, null);
                    btChar.setValue(packet.toBytes());
                    gatt.writeCharacteristic(btChar);
                } catch (PacketException e) {
                    log.error(this, Log.getStackTraceString(e));
                }
            }
        }

        // Reposts itself every time, even when the write was skipped. Only the removeCallbacks in
        // cancelRefresh or scheduleRefresh ends the chain.
        @Override
        public void run() {
            sendRefreshCommand();
            bleHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    /**
     * Connecting must reach authentication within 15 s. The timer starts in doConnect and starts
     * again after service discovery.
     */
    private static final long CONNECTION_TIMEOUT_PERIOD = 15000;
    private final Runnable connectionTimeoutRunnable = new Runnable() {
        // Only authenticated is checked, so once the initial status read has marked the client
        // authenticated, a late timeout does nothing, even while the pipe is still being set up.
        // Otherwise it disconnects through the handler, as a caller would.
        @Override
        public void run() {
            if (!authenticated) {
                log.debug(this, "connection timeout");
                disconnect();
            }
        }
    };

    /**
     * Grace period after gatt.disconnect() for the STATE_DISCONNECTED callback. If that callback
     * has not led to close() within 3 s, close() runs anyway; close cancels this timer through
     * resetConnection.
     */
    private static final long FORCE_CLOSE_PERIOD = 3000;
    private final Runnable forceCloseRunnable = new Runnable() {
        @Override
        public void run() {
            log.debug(this, "force close connection ");
            close();
        }
    };

    /**
     * Posted 500 ms after an unrequested disconnect. doDisconnect removes it, so a requested
     * disconnect cancels a pending retry.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect(true, accessKey);
        }
    };


    /**
     * Creates the handler thread that runs all BLE work for the device and looks the device up by address.
     *
     * @param context          The context used for Bluetooth services and broadcasts.
     * @param address          The BLE device mac address.
     * @param stateListener    Receives state changes of the device.
     */
    public LockClient(Context context, String address,
                      BluetoothLeService.ConnectionCallback stateListener) {

        // The looper thread starts before the handler is built on it, so bleHandler is non-null
        // from here on and the public methods post rather than return false. findDevice may return
        // null, in which case doConnect fails with REASON_DEVICE_NOT_FOUND_ERROR instead of
        // connecting.
        this.context = context;

        this.handlerThread = new HandlerThread("BleThread");
        this.handlerThread.start();
        this.bleHandler = new Handler(this.handlerThread.getLooper(), this);

        this.device = findDevice(context, address);
        bluetoothManager = ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE));
        authenticated = false;
        authenticating = false;
        encryptedPipeReady = false;
        initialLockStatusPending = false;
        disconnectRequested = false;

        this.stateListener = stateListener;
        softwareRevision = "";

        // deviceName is fixed here and passed with every listener callback; an unknown device
        // gives the empty string.
        deviceName = (device == null) ? "" : device.getName();

        // The queue receives this client. The client calls processQueue when the pipe becomes
        // ready, onCommandComplete after each finished or cancelled command, and clear on close.
        encryptedPipeController = new CommandQueue(this);
        keepAlive = false;
        servicesDiscovering = false;
        connectionTimeoutPending = false;

        commandLock = new Object();
    }

    /**
     * Reached only for a disconnect requested through doDisconnect. close() also cancels the
     * pending force-close timer through resetConnection.
     */
    private void handleDisconnected() {

        log.debug(this, "handleDisconnected: " + this.deviceName + " mBleHandler=" + this.bleHandler);
        close();
    }

    /**
     * Removing before posting keeps a single pending timeout, so each call restarts the full 15 s
     * instead of adding a second timer.
     */
    private void setConnectionTimeout() {
        log.debug(this, "setConnectionTimeout: " + deviceName);
        if (bleHandler != null) {
            connectionTimeoutPending = true;
            bleHandler.removeCallbacks(connectionTimeoutRunnable);
            bleHandler.postDelayed(connectionTimeoutRunnable, CONNECTION_TIMEOUT_PERIOD);
        }
    }

    /**
     * Uses the same remove-then-post pattern, so repeated disconnect requests keep one 3 s timer.
     */
    private void scheduleForceClose() {
        if (bleHandler != null) {
            bleHandler.removeCallbacks(forceCloseRunnable);
            bleHandler.postDelayed(forceCloseRunnable, FORCE_CLOSE_PERIOD);
        }
    }


    /**
     * In every path here this is called from inside handleMessage. The scheduleRefresh at the end
     * of that method removes the immediate post and replaces it with a 55 s delay, so the first
     * refresh write comes 55 s after the last message.
     */
    private void keepConnectionAlive() {
        log.debug(this, "keepConnectionAlive : " + deviceName);
        keepAlive = true;
        bleHandler.post(refreshRunnable);
    }

    /**
     * Removes every pending post of the runnable and then posts one 55 s ahead, so at most one
     * refresh is queued after a message.
     */
    private void scheduleRefresh() {
        bleHandler.removeCallbacks(refreshRunnable);
        bleHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
    }

    private void cancelConnectionTimeout() {
        log.error(this, "cancelConnectionTimeout : " + deviceName);
        if (bleHandler != null) {
            bleHandler.removeCallbacks(connectionTimeoutRunnable);
        }
    }

    private void cancelForceClose() {
        if (bleHandler != null) {
            bleHandler.removeCallbacks(forceCloseRunnable);
        }
    }

    private void cancelRefresh() {
        bleHandler.removeCallbacks(refreshRunnable);
    }
    /**
     * Returns null when the Bluetooth service or adapter is unavailable. An address that is not a
     * valid Bluetooth address makes getRemoteDevice throw IllegalArgumentException, which
     * propagates out of the constructor.
     */
    private BluetoothDevice findDevice(Context context, String address) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = (bluetoothManager == null) ? null : bluetoothManager.getAdapter();
        BluetoothDevice device = null;

        if (adapter != null) {
            device = adapter.getRemoteDevice(address);
        }

        return device;
    }

    /**
     * Reports an action value of 0.
     */
    private void setState(PeripheralAction newState, ActionType actionType) {
        setState(newState, actionType, 0);
    }

    /**
     * The comparison is by reference, so reporting the current state again is dropped: two LOCK
     * notifications in a row call the listener once. Connection and lock states share mLockState,
     * so a LOCK reported after BLUETOOTH_CONNECTING always counts as a change.
     */
    private void setState(PeripheralAction newState, ActionType actionType, int actionValue) {
        if (newState != mLockState ) {
            mLockState = newState;
            stateListener.onStateChanged(deviceName, mLockState, actionType, actionValue);
        }
    }
    /**
     * Central method for notifying listeners of events on the encrypted pipe.
     *
     * @param event
     */
    private void notifyEncryptedState(EncryptedEvent event, Command data) {
        // The command travels as the encryptedCommandData extra and the intent action names the
        // event, so receivers tell completion, failure and ready-to-send apart by action.
        // LocalBroadcastManager keeps the broadcast inside the app.
        log.debug(this, "notifyEncryptedState: " + device.getName());
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction(event.getAction());

        intent.putExtra("encryptedCommandData", data);
        intent.putExtra("actionTypeKey", ActionType.ACTION_TYPE_ENCRYPTED_STATE.ordinal());
        manager.sendBroadcast(intent);
    }

    /**
     * The command's sequence field carries the reason code. Unlike clearEncryptedCommand, this
     * leaves currentCommand, nonceRequested and the queue as they are, so the command stays in
     * flight until a later cancel or close clears it.
     */
    private void failEncryptedCommand(BluetoothErrorCodes.Reason reason) {
        synchronized (commandLock) {
            if (currentCommand != null) {
                currentCommand.setSequence(reason.getCode());
                notifyEncryptedState(EncryptedEvent.ENCRYPTED_COMMAND_FAILED, currentCommand);
            }
        }
    }

    private void doConnect(boolean autoConnect) {

        log.debug(this, "doConnect " + deviceName);

        if (device == null) {
            log.debug(this, "Could not find device");
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_DEVICE_NOT_FOUND_ERROR.getCode());
        } else {

            // With an existing gatt, the manager's connection state decides what happens. If
            // connected, it returns at once without a state change, announcing the pipe again if
            // it is ready; otherwise the same gatt reconnects.
            if (this.gatt != null) {
                if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
                    log.debug(this, "Already Connected");

                    if (encryptedPipeReady) {
                        notifyEncryptedPipeEnabled(deviceName);
                    }
                    return;
                } else {
                    log.debug(this, "Re-use existing gatt connection");
                    setConnectionTimeout();
                    gatt.connect();
                }
            } else {
                log.debug(this, "mGatt is null, call connectGatt");
                setConnectionTimeout();
                // From API 23 the LE transport is requested explicitly; older versions use the
                // overload without a transport argument.
                gatt = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                        device.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE) :
                        device.connectGatt(context, autoConnect, gattCallback);
            }

            // Reached for both a new and a reused gatt, but not on the already-connected return.
            setState(BluetoothState.BLUETOOTH_CONNECTING, ActionType.ACTION_TYPE_BLUETOOTH_STATE);
        }
    }

    /**
     * Only message type 81 moves the handshake on, by enabling status notifications. 5 is only
     * logged, and 6 is reported as a verify failure. A packet that does not parse is reported as a
     * verify failure.
     */
    private void verifyAuthentication(byte[] value) {
        // For type 5 and for unknown types nothing further is posted. The handshake then ends only
        // when the 15 s connection timeout disconnects the unauthenticated client.
        Packet packet;
        try {
            log.debug(this, "verifyAuthentication: " + deviceName);
            packet = new Packet(value);
            switch (packet.messageType) {

                case 5:
                    log.debug(this, "ACK");
                    break;

                case 6:
                    log.debug(this, "NO_ACK");
                    handleConnectionError(BluetoothErrorCodes.Reason.REASON_VERIFY_AUTHENTICATION_ERROR.getCode());
                    break;

                case 81:
                    log.debug(this, "AUTHENTICATE_USER_RESPONSE");
                    enableStatusNotification();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            log.error(this, Log.getStackTraceString(e));
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_VERIFY_AUTHENTICATION_ERROR.getCode());
        }
    }

    /**
     * Builds a type 28 packet around readNonce, which is null from MSG_ACTUATE_DEVICE. Packet adds
     * the lock command for the access key and action, and the result is written to the notify
     * characteristic. handleMessage ignores the return value: the address bytes, or an empty array
     * when the profile or characteristic is missing or an exception was logged.
     */
    private byte[] encryptCommand(LockState action, byte[] readNonce) {

        try {
            if (this.gattProfile != null) {
                if (this.gattProfile.getNotifyCharacteristic() != null) {
                    BluetoothGattCharacteristic btChar = gattProfile.getNotifyCharacteristic();
                    Packet packet = new Packet((byte) 28, readNonce);
                    packet.buildLockCommand(this.accessKey, action);
                    btChar.setValue(packet.toBytes());
                    this.gatt.writeCharacteristic(btChar);

                    return packet.getAddress();
                }
            }

        } catch (Exception e) {
            log.error(this, Log.getStackTraceString(e));
        }
        return new byte[0];
    }

    /**
     * This is the one path that releases the in-flight command. The code goes into its sequence
     * field, FAILED is broadcast and the queue is told the command is done. nonceRequested is
     * cleared even when no command is current, so a cancel also unblocks getWriteNonce.
     */
    private void clearEncryptedCommand(int errorCode){
        synchronized (commandLock) {
            nonceRequested = false;
            if (currentCommand != null) {
                log.debug(this, "doCancelEncryptedCommand: " + device.getName());
                currentCommand.setSequence(errorCode);
                notifyEncryptedState(EncryptedEvent.ENCRYPTED_COMMAND_FAILED, currentCommand);
                currentCommand = null;
                encryptedPipeController.onCommandComplete();
            }
        }
    }

    /**
     * Reached both from discovery, with a null key, and from authenticate(key), which reruns it on
     * the services gatt already holds. For example, connect(false, null) only reads the device
     * name; a later authenticate(k) stores k here and starts the handshake.
     */
    private void handleServicesDiscovered(String key) {

        log.debug(this, "handleServicesDiscovered: " + this.deviceName);
        List<BluetoothGattService> services = (gatt == null) ? null : gatt.getServices();

        if ((services == null) || services.isEmpty()) {

            log.error(this, "Couldn't discover any services");
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_HANDLE_SERVICE_DISCOVERED_ERROR.getCode());
        } else {
            // The profile is rebuilt each time, replacing the characteristic objects that earlier
            // steps used.
            this.gattProfile = new GattCharacteristics(gatt.getServices());

            // Restarts the 15 s window, so it now covers the handshake rather than the connect.
            setConnectionTimeout();

            if (key != null) {
                log.debug(this, "Update Access Key");
                accessKey = key;
            }

            // With no key the only step is reading the device-name characteristic. If that read
            // comes back as a software revision, setupEncryptedPipe runs without any
            // authentication.
            if (hasAccessKey()) {
                authenticated = false;
                authenticating = true;
                authenticateDevice();
            } else if (gattProfile.hasDeviceNameCharacteristic()) {
                gatt.readCharacteristic(gattProfile.getDeviceNameCharacteristic());
            }
        }
    }

    private void handleConnectionError(int errorCode) {

        // resetConnection runs before errorCode is stored, so its log line shows the previous
        // code. It also fails any current encrypted command with this code.
        // The gatt is closed without disconnect(): a disconnect callback here would look
        // unrequested and schedule a reconnect after the failure.
        log.debug(this, "handleConnectionError: errorCode= " + errorCode + ":" +  deviceName);
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        resetConnection(errorCode);
        this.errorCode = errorCode;
        // The error code reaches the listener as the action value of BLUETOOTH_CONNECT_FAILURE. If
        // the state already is that failure state, setState drops this report.
        setState(BluetoothState.BLUETOOTH_CONNECT_FAILURE, ActionType.ACTION_TYPE_BLUETOOTH_STATE, errorCode);
    }

    /**
     * Stores the value that getDeviceData returns and continues with pipe setup. This read is the
     * step between the initial status read and the pipe.
     */
    private void updateSoftwareRevision(String value) {

        log.debug(this, "updateSoftwareRevision: " + this.deviceName + ": " + value);
        softwareRevision = value;

        setupEncryptedPipe();

    }

    /**
     * Returns every flag to its pre-connect value and cancels the timeout, force-close and refresh
     * timers, then fails the in-flight command with errorCode. gatt, gattProfile, accessKey and
     * mLockState are left alone; callers close the gatt and report state themselves.
     */
    private void resetConnection(int errorCode) {

        // logs the previously stored error code, not the new one
        log.debug(this, "reset" + this.errorCode + ":" +  deviceName);

        connectionTimeoutPending = false;
        servicesDiscovering = false;
        encryptedPipeReady = false;
        authenticated = false;
        authenticating = false;
        initialLockStatusPending = false;
        disconnectRequested = false;

        cancelConnectionTimeout();
        cancelForceClose();
        cancelRefresh();

        keepAlive = false;

        clearEncryptedCommand(errorCode);
    }

    /**
     * Hands the nonce to the command and broadcasts READY_TO_SEND_MW. Nothing is written until
     * sendEncryptedCommand supplies a command with a read nonce, a request payload and a request
     * id.
     */
    private void onWriteNonceReceived(String writeNonce){
        synchronized (commandLock) {
            if (currentCommand != null) {
                currentCommand.setWriteNonce(writeNonce);
                notifyEncryptedState(EncryptedEvent.ENCRYPTED_COMMAND_READY_TO_SEND_MW, currentCommand);
            }
        }
    }

    /**
     * Completes the command in this order: payload stored, COMPLETE broadcast, queue advanced,
     * command released. With no current command the log line throws, and the catch calls
     * failEncryptedCommand, which does nothing when currentCommand is null.
     */
    private void handleEncryptedPipeReadComplete(String payload) {
        synchronized (commandLock) {
            try {
                log.debug(this, "handleEncryptedPipeReadComplete: lock=" + this.currentCommand.getLockId() + "Response payload" + this.currentCommand.getResponsePayload() );
                this.currentCommand.setResponsePayload(payload);
                notifyEncryptedState(EncryptedEvent.ENCRYPTED_COMMAND_COMPLETE, this.currentCommand);
                encryptedPipeController.onCommandComplete();
                nonceRequested = false;
                currentCommand = null;
            } catch (Exception e) {
                log.error(this, Log.getStackTraceString(e));
                failEncryptedCommand(BluetoothErrorCodes.Reason.REASON_READ_RESPONSE_PAYLOAD_FAILED);
            }
        }
    }

    /**
     * Carries the device name rather than a command, so receivers know which lock's pipe can take
     * commands. doConnect sends it again when it finds the link already up with the pipe ready.
     */
    private void notifyEncryptedPipeEnabled(String deviceName) {
        log.debug(this, "notifyEncryptedPipeEnabled: " + device.getName());
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction(EncryptedEvent.ENCRYPTED_PIPE_ENABLED.getAction());
        intent.putExtra("deviceNameKey", deviceName);
        intent.putExtra("actionTypeKey", ActionType.ACTION_TYPE_ENCRYPTED_STATE.ordinal());
        manager.sendBroadcast(intent);
    }

    /**
     * A connect event while authenticating is true changes no flag and starts no discovery. A
     * connect event with no gatt is treated as a connection error.
     */
    private void handleConnected() {
        if (gatt != null) {
            if (!authenticating) {
                connectionTimeoutPending = false;
                servicesDiscovering = true;
                encryptedPipeReady = false;
                disconnectRequested = false;
                keepAlive = false;
                gatt.discoverServices();
            }
        } else {
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_HANDLE_CONNECTED_ERROR.getCode());
        }
    }

    private boolean hasAccessKey() {
        return (accessKey != null);
    }
    /**
     * First handshake step. It enables notifications locally and writes ENABLE_NOTIFICATION_VALUE
     * to the client characteristic configuration descriptor (0x2902); that descriptor write's
     * completion leads to readAuthData. A missing descriptor throws on setValue and fails the
     * connection.
     */
    private void authenticateDevice() {
        try {
            if (gatt != null) {
                log.debug(this, "authenticate: " + deviceName);
                authenticating = true;
                gatt.setCharacteristicNotification(gattProfile.getResponseCharacteristic(), true);
                BluetoothGattDescriptor descriptor = gattProfile.getResponseCharacteristic().getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        } catch (Exception e) {
            log.error(this, Log.getStackTraceString(e));
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_ENABLE_TX_READY_NOTIFY_ERROR.getCode());
        }
    }

    /**
     * Reads the challenge after a 200 ms delay. The read completion, routed as MSG_READ_STATUS,
     * reaches readLockStatus, which calls authenticateUser because authenticated is false and no
     * initial read is pending. An error in the delayed read reports REASON_READ_AUTH_DATA_ERROR
     * from the handler thread.
     */
    private void readAuthData() {

        log.debug(this, "readAuthData: " + deviceName);

        try {
            bleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        gatt.readCharacteristic(gattProfile.getIndicateCharacteristic());
                    } catch (Exception e) {
                        log.error(this, Log.getStackTraceString(e));
                        handleConnectionError(BluetoothErrorCodes.Reason.REASON_READ_AUTH_DATA_ERROR.getCode());
                    }
                }
            }, 200);
        } catch (Exception e) {
            log.error(this, Log.getStackTraceString(e));
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_READ_AUTH_DATA_ERROR.getCode());
        }
    }

    /**
     * One read handler serves three stages, chosen by flags. For the initial read, byte 1 masked
     * with 3 decides: 0x02 gives LOCK and 0x04 gives UNLOCK; then the client is marked
     * authenticated and either the device name is read or pipe setup starts. Before authentication
     * the value is the challenge. After authentication, byte 1 of 0 means UNLOCK and 1 means LOCK.
     */
    private void readLockStatus() {
        try {
            byte[] status = gattProfile.getIndicateCharacteristic().getValue();
            if (initialLockStatusPending) {
                log.debug(this, "Read initial lock status: " + deviceName);
                initialLockStatusPending = false;
                setState((status[1] & 3) == 0 ? LockState.UNLOCK : LockState.LOCK, ActionType.ACTION_TYPE_INITIAL_LOCK_STATE);
                markAuthenticated();
                if (gattProfile.hasDeviceNameCharacteristic()) {
                    gatt.readCharacteristic(gattProfile.getDeviceNameCharacteristic());
                } else {
                    setupEncryptedPipe();
                }
            } else if (!authenticated) {
                log.debug(this, "Read HMAC Nonce: " + deviceName);
                authenticateUser();
            } else {
                log.debug(this, "Read lock state: " + Arrays.toString(status));
                // Bytes are signed, so values from 0x80 up are also below 2 and map to LOCK, while
                // values 2 to 127 leave the state unchanged.
                if (status[1] < 2) {
                    setState(status[1] == 0 ? LockState.UNLOCK : LockState.LOCK, ActionType.ACTION_TYPE_LOCK_STATE);
                }
            }
        } catch (Exception e) {
            log.error(this, Log.getStackTraceString(e));
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_HANDLE_STATUS_READ_ERROR.getCode());
        }
    }

    /**
     * The key is lower-cased and its US-ASCII bytes key an HMAC-SHA1 over the challenge bytes
     * still held in the indicate characteristic. The MAC becomes the payload of a type 80 packet.
     * The value is set now but written 500 ms later, and the write's completion leads to
     * readUserAuthenticatedCommand.
     */
    private void authenticateUser() {

        try {
            log.debug(this, "authenticateUser: " + deviceName);

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKey.toLowerCase().getBytes("US-ASCII"), mac.getAlgorithm()));
            Packet packet = new Packet((byte) 80, null);
            packet.setPayload(mac.doFinal(gattProfile.getIndicateCharacteristic().getValue()));
            final BluetoothGattCharacteristic characteristic = gattProfile.getNotifyCharacteristic();
            characteristic.setValue(packet.toBytes());

            bleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        gatt.writeCharacteristic(characteristic);
                    } catch (Exception e) {
                        log.error(this, e.getMessage());
                        handleConnectionError(BluetoothErrorCodes.Reason.REASON_AUTHENTICATE_USER_ERROR.getCode());
                    }
                }
            }, 500);

        } catch (Exception e) {
            log.error(this, e.getMessage());
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_AUTHENTICATE_USER_ERROR.getCode());
        }
    }

    /**
     * Reads the lock's answer to the HMAC. The value arrives in verifyAuthentication through
     * MSG_READ_USER_AUTHENTICATED_CMD_FROM_TX.
     */
    private void readUserAuthenticatedCommand() {

        try {
            log.debug(this, "readUserAuthenticatedCommand: " + deviceName);
            gatt.readCharacteristic(gattProfile.getCommandCharacteristic());
        } catch (Exception e) {
            log.error(this, Log.getStackTraceString(e));
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_READ_USER_AUTHENTICATED_CMD_ERROR.getCode());
        }
    }

    /**
     * The flag is set before the descriptor write, so the status read started from that write's
     * completion is taken as the initial lock state.
     */
    private void enableStatusNotification() {

        try {
            log.debug(this, "enableStatusNotification: " + deviceName);
            initialLockStatusPending = true;
            gatt.setCharacteristicNotification(gattProfile.getIndicateCharacteristic(), true);
            BluetoothGattDescriptor descriptor = gattProfile.getIndicateCharacteristic().getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        } catch (Exception e) {
            log.error(this, Log.getStackTraceString(e));
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_ENABLE_STATUS_NOTIFY_ERROR.getCode());
        }
    }

    /**
     * Like the challenge read, this read's completion comes back as MSG_READ_STATUS, and
     * initialLockStatusPending decides what it means.
     */
    private void readStatus() {

        try {
            log.debug(this, "readStatus: " + deviceName);
            gatt.readCharacteristic(gattProfile.getIndicateCharacteristic());
        } catch (Exception e) {
            log.error(this, Log.getStackTraceString(e));
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_READ_STATUS_ERROR.getCode());
        }
    }

    /**
     * After this, shouldAuthenticate is false, the connection timeout no longer disconnects, and
     * write completions checked in onCharacteristicWrite stop posting MSG_WROTE_AUTH_DATA_TO_RX.
     */
    private void markAuthenticated() {
        authenticated = true;
        authenticating = false;
    }


    private void setupEncryptedPipe() {
        // If the lock supports the encrypted pipe service, enable notification updates.
        // Otherwise we've reached the complete handshake sequence we ignore encrypted pipe.
        if (gattProfile.hasPairingCharacteristics()) {
            // Let's establish the encrypted pipe
            enableEncryptedPipeRead();
        } else {
            cancelConnectionTimeout();
            keepConnectionAlive();
        }
    }

    /**
     * First of two descriptor writes that open the pipe. enableEncryptedPipeWriteNonce starts only
     * from this write's completion message, so the two descriptor writes never overlap.
     */
    private void enableEncryptedPipeRead() {

        try {
            log.debug(this, "enableEncryptedPipeReadDescriptor " + deviceName);

            if (gattProfile.hasPairingCharacteristics()) {
                BluetoothGattCharacteristic characteristic = gattProfile.getStatusCharacteristic();
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        } catch (Exception e) {
            log.error(this, Log.getStackTraceString(e));
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_ENABLE_EP_READ.getCode());
        }
    }

    private void enableEncryptedPipeWriteNonce() {
        try {
            log.debug(this, "enableEncryptedPipeWriteNonceDescriptor " + deviceName);
            BluetoothGattCharacteristic characteristic = gattProfile.getBondCharacteristic();
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        } catch (Exception e) {
            log.error(this, Log.getStackTraceString(e));
            handleConnectionError(BluetoothErrorCodes.Reason.REASON_ENABLE_EP_WRITE_NONCE.getCode());
        }
    }

    /**
     * The pipe is marked ready before processQueue because getWriteNonce and sendEncryptedCommand
     * return false while encryptedPipeReady is false.
     */
    private void onEncryptedPipeWriteNonceEnabled() {

        encryptedPipeReady = true;
        encryptedPipeController.processQueue();
        // we offer to service the pipe on a regular basis

            cancelConnectionTimeout();
            keepConnectionAlive();

        notifyEncryptedPipeEnabled(deviceName);
    }

    /**
     * Reads the bond characteristic; the decoded value comes back through
     * MSG_GET_ENCRYPTED_PIPE_WRITE_NONCE_COMPLETE to onWriteNonceReceived. A failure fails the
     * command but keeps it current, with nonceRequested still set.
     */
    private void requestWriteNonce() {
        synchronized (commandLock) {
            try {
                nonceRequested = true;
                gatt.readCharacteristic(gattProfile.getBondCharacteristic());
            } catch (Exception e) {
                failEncryptedCommand(BluetoothErrorCodes.Reason.REASON_GET_WRITE_NONCE_FAILED);
            }
        }
    }

    /**
     * Sends the command's read nonce, encoded by PayloadCodec, to the key characteristic. The
     * payload write follows only after the write-complete callback, so the two writes never
     * overlap.
     */
    private void writeReadNonce() {
        synchronized (commandLock) {
            try {
                byte[] nonce = PayloadCodec.encode(this.currentCommand.getReadNonce());
                BluetoothGattCharacteristic characteristic = gattProfile.getKeyCharacteristic();
                characteristic.setValue(nonce);
                gatt.writeCharacteristic(characteristic);
            } catch (Exception e) {
                log.error(this, Log.getStackTraceString(e));
                failEncryptedCommand(BluetoothErrorCodes.Reason.REASON_WRITE_READ_NONCE_FAILED);
            }
        }
    }

    /**
     * Second write of a command. After it the client waits for the lock's change notification on
     * the pipe-read UUID, which triggers readEncryptedPipeResponse.
     */
    private void writeRequestPayload() {
        synchronized (commandLock) {
            try {
                byte[] payload = PayloadCodec.encode(this.currentCommand.getRequestPayload());
                BluetoothGattCharacteristic characteristic = gattProfile.getPairCharacteristic();
                characteristic.setValue(payload);
                gatt.writeCharacteristic(characteristic);
            } catch (Exception e) {
                log.error(this, Log.getStackTraceString(e));
                failEncryptedCommand(BluetoothErrorCodes.Reason.REASON_WRITE_REQUEST_PAYLOAD_FAILED);
            }
        }
    }

    /**
     * Reads the status characteristic after a change notification; the decoded response goes to
     * handleEncryptedPipeReadComplete. A failure here is logged at debug level, not error.
     */
    private void readEncryptedPipeResponse() {
        synchronized (commandLock) {
            try {
                gatt.readCharacteristic(gattProfile.getStatusCharacteristic());
            } catch (Exception e) {
                log.debug(this, Log.getStackTraceString(e));
                failEncryptedCommand(BluetoothErrorCodes.Reason.REASON_READ_RESPONSE_PAYLOAD_FAILED);
            }
        }
    }

    /**
     * Returns true once the request is queued, not once the link is down. The connection timeout
     * also goes through this method.
     */
    @Override
    public boolean disconnect() {

        if (bleHandler != null) {
            bleHandler.sendEmptyMessage(MSG_GATT_DISCONNECT);
            return true;
        } else {
            return false;
        }
    }

    /**
     * disconnectRequested is set before disconnecting so that the resulting STATE_DISCONNECTED
     * closes instead of reconnecting, and any pending reconnect is removed. Without a gatt it
     * closes at once; with one, close follows the callback or the 3 s force close, whichever comes
     * first.
     */
    private void doDisconnect() {

        log.debug(this, "doDisconnect: " + this.deviceName + " mGatt=" + this.gatt);

        disconnectRequested = true;
        bleHandler.removeCallbacks(reconnectRunnable);
        if (this.gatt != null) {
            this.gatt.disconnect();
            scheduleForceClose();
        } else {
            close();
        }
    }

    /*
* Public methods
*/
    @Override
    public boolean sendCode(int code){

        // Cancels the in-flight encrypted command, using the caller's code as its failure code,
        // and returns false when no command is current. currentCommand is read here on the
        // caller's thread, and the cancel runs later on the handler thread.
        if ((bleHandler != null) && (currentCommand != null)) {
            log.debug(this, "cancelCurrentEncryptedCommand " + currentCommand);
            bleHandler.obtainMessage(MSG_ENCRYPTED_PIPE_CANCEL_COMMAND, code).sendToTarget();
            return true;
        }

        return false;
    }

    /**
     * The cast to LockState throws ClassCastException for any other PeripheralAction. It returns
     * false for UNKNOWN or when the action equals the last reported state: with mLockState at
     * LOCK, actuate(LOCK) sends nothing, while during BLUETOOTH_CONNECTING any lock action is
     * posted.
     */
    @Override
    public boolean actuate(PeripheralAction action) {

        LockState actionState = (LockState) action;

        if ((bleHandler != null) && (action != LockState.UNKNOWN) && !mLockState.equals(actionState)) {
            bleHandler.obtainMessage(MSG_ACTUATE_DEVICE, actionState).sendToTarget();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only enqueues and returns the queue's answer. The queue is started through processQueue once
     * the pipe is ready.
     */
    @Override
    public boolean startEncryptedPipe(Command data) {
        return (this.encryptedPipeController != null) && this.encryptedPipeController.enqueue(data);
    }

    /**
     * Reuses the services-discovered message with the key as obj, so profile setup and the
     * handshake run again on the existing gatt; a null key keeps the stored one.
     */
    @Override
    public boolean authenticate(String key) {

        if (bleHandler != null) {
            bleHandler.obtainMessage(MSG_SERVICES_DISCOVERED, key).sendToTarget();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The key is stored on the caller's thread before the connect message is queued, so even a
     * null key replaces the stored one. autoConnect travels boxed as the message obj.
     */
    @Override
    public boolean connect(boolean autoConnect, String key) {

        if (bleHandler != null) {
            accessKey = key;
            bleHandler.obtainMessage(MSG_GATT_CONNECT, autoConnect).sendToTarget();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isConnected() {

        return servicesDiscovering;
    }

    @Override
    public boolean sendEncryptedCommand(Command data) {
        log.debug(this, "continueEncryptedCommand" + data.getLockId());
        boolean sending = false;
        // Requires a read nonce, a request payload and a request id on the command, and a ready
        // pipe. The command becomes current here, replacing any other, and the handler then writes
        // the read nonce.
        if ((bleHandler != null) && (data.getReadNonce() != null) && (data.getRequestPayload() != null) && (data.getRequestId() != null) && isEncryptedPipeReady()) {
            currentCommand = data;
            bleHandler.sendEmptyMessage(MSG_WRITE_ENCRYPTED_PIPE_READ_NONCE);
            sending = true;
        }
        return sending;
    }

    @Override
    public boolean isConnecting() {
        return connectionTimeoutPending;
    }

    public boolean getWriteNonce(Command data) {
        log.debug(this, "getWriteNonce " + data.getLockId());
        boolean requesting = false;
        // First step for a command: refused while a nonce request is outstanding or while the pipe
        // is not ready. On success the command becomes current and the bond characteristic read is
        // posted.
        if ((bleHandler != null) && isEncryptedPipeReady() && !nonceRequested) {
            currentCommand = data;
            bleHandler.sendEmptyMessage(MSG_GET_ENCRYPTED_PIPE_WRITE_NONCE);
            requesting = true;
        }
        return requesting;
    }

    @Override
    public boolean shouldAuthenticate(){
        return !(authenticating || authenticated);
    }
    /**
     * Returns the software revision string, which stays empty until the first revision read.
     */
    @Override
    public String getDeviceData(){
        return softwareRevision;
    }

    /**
     * Closes and drops the gatt, resets flags and timers, fails any in-flight command with
     * REASON_CONNECTION_CLOSED, clears the queue and reports BLUETOOTH_DISCONNECTED. Unlike the
     * other public methods, it runs directly on the calling thread, not through bleHandler.
     */
    @Override
    public void close() {

        log.debug(this, "close: " + this.deviceName + " mBleHandler=" + this.bleHandler);

        if (gatt != null){
            gatt.close();
            gatt = null;
        }
        resetConnection(BluetoothErrorCodes.Reason.REASON_CONNECTION_CLOSED.getCode());

        if (bleHandler != null) {
            bleHandler.removeCallbacks(connectionTimeoutRunnable);
        }
        //Remove any pending sends
        encryptedPipeController.clear();

        setState(BluetoothState.BLUETOOTH_DISCONNECTED, ActionType.ACTION_TYPE_BLUETOOTH_STATE);
    }

    public boolean isEncryptedPipeReady() {
        return encryptedPipeReady;
    }


    //--------------------------------------------------------------------------------------------
    // BleHandler
    //--------------------------------------------------------------------------------------------
    private static final int MSG_SERVICES_DISCOVERED = 17;
    /**
     * These what values only need to differ from one another. Each is produced by a GATT callback,
     * a timer or a public method and is consumed in handleMessage.
     */
    private static final int MSG_TX_READY_NOTIFY_ENABLED = 18;
    private static final int MSG_STATUS_NOTIFY_ENABLED = 19;
    private static final int MSG_READ_STATUS = 20;
    private static final int MSG_WROTE_AUTH_DATA_TO_RX = 21;
    private static final int MSG_CURRENT_LOCK_STATE_NOTIFIED = 22;
    private static final int MSG_ACTUATE_DEVICE = 24;
    private static final int MSG_READ_USER_AUTHENTICATED_CMD_FROM_TX = 23;
    private static final int MSG_GATT_CONNECT = 10;
    private static final int MSG_GATT_DISCONNECT = 11;
    private static final int MSG_GATT_CONNECTED = 12;
    private static final int MSG_GATT_DISCONNECTED = 13;
    private static final int MSG_GATT_FAILURE = 16;
    private static final int MSG_GET_ENCRYPTED_PIPE_WRITE_NONCE = 27;
    private static final int MSG_ENABLED_ENCRYPTED_PIPE_READ = 25;
    private static final int MSG_ENABLED_ENCRYPTED_PIPE_WRITE_NONCE = 26;
    private static final int MSG_GET_ENCRYPTED_PIPE_WRITE_NONCE_COMPLETE = 28;
    private static final int MSG_WRITE_ENCRYPTED_PIPE_READ_NONCE = 29;
    private static final int MSG_WRITE_ENCRYPTED_PIPE_READ_NONCE_COMPLETE = 30;
    private static final int MSG_ENCRYPTED_PIPE_READ_CHANGED = 31;
    private static final int MSG_ENCRYPTED_PIPE_READ_COMPLETE = 32;
    private static final int MSG_ENCRYPTED_PIPE_CANCEL_COMMAND = 33;
    private static final int MSG_GOT_SOFTWARE_REVISION = 34;


    /**
     * The single dispatcher: each what maps to one step. Depending on the message, obj carries a
     * Boolean, an Integer error code, a String key, a byte array, a decoded String or a LockState.
     * Messages from the callbacks are handled in the order they were posted, which keeps the
     * handshake steps in sequence.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {


            case MSG_GATT_CONNECT:
                log.debug(this, "MSG_GATT_CONNECT " + deviceName);
                doConnect((Boolean) msg.obj);
                break;

            case MSG_GATT_DISCONNECT:
                log.debug(this, "MSG_GATT_DISCONNECT " + deviceName);
                doDisconnect();
                break;

            case MSG_GATT_CONNECTED:
                log.debug(this, "MSG_GATT_CONNECTED " + deviceName);
                handleConnected();
                break;

            case MSG_GATT_DISCONNECTED:
                log.debug(this, "MSG_GATT_DISCONNECTED " + deviceName);
                handleDisconnected();
                break;

            case MSG_GATT_FAILURE:
                log.debug(this, "MSG_GATT_FAILURE " + deviceName);
                handleConnectionError((Integer) msg.obj);
                break;

            case MSG_SERVICES_DISCOVERED:
                log.debug(this, "MSG_SERVICES_DISCOVERED " + deviceName + "hasAccessKey=" + (msg.obj != null));
                handleServicesDiscovered((String) msg.obj);
                break;

            case MSG_TX_READY_NOTIFY_ENABLED:
                log.debug(this, "MSG_TX_READY_NOTIFY_ENABLED " + deviceName);
                readAuthData();
                break;

            case MSG_STATUS_NOTIFY_ENABLED:
                log.debug(this, "MSG_STATUS_NOTIFY_ENABLED " + deviceName);
                readStatus();
                break;

            case MSG_READ_STATUS:
                log.debug(this, "MSG_READ_STATUS " + deviceName);
                readLockStatus();
                break;

            case MSG_WROTE_AUTH_DATA_TO_RX:
                log.debug(this, "MSG_WROTE_AUTH_DATA_TO_RX " + deviceName);
                readUserAuthenticatedCommand();
                break;

            case MSG_READ_USER_AUTHENTICATED_CMD_FROM_TX:
                log.debug(this, "MSG_READ_USER_AUTHENTICATED_CMD_FROM_TX " + deviceName);
                verifyAuthentication((byte[]) msg.obj);
                break;

            case MSG_CURRENT_LOCK_STATE_NOTIFIED:
                log.debug(this, "MSG_CURRENT_LOCK_STATE_NOTIFIED " + deviceName);
                // Notifications go straight to setState as ACTION_TYPE_LOCK_STATE, where a repeat
                // of the current state is dropped.
                setState((LockState) msg.obj, ActionType.ACTION_TYPE_LOCK_STATE);
                break;
            case MSG_ACTUATE_DEVICE:
                log.debug(this, "MSG_ACTUATE_DEVICE " + deviceName);
                // readNonce is null, so actuation writes the plain lock command packet rather than
                // going through the encrypted pipe.
                encryptCommand((LockState) msg.obj, null);
                break;

            case MSG_ENABLED_ENCRYPTED_PIPE_WRITE_NONCE:

                log.debug(this, "MSG_ENABLED_ENCRYPTED_PIPE_WRITE_NONCE " + deviceName);
                onEncryptedPipeWriteNonceEnabled();
                break;

            case MSG_GET_ENCRYPTED_PIPE_WRITE_NONCE:
                log.debug(this, "MSG_GET_ENCRYPTED_PIPE_WRITE_NONCE " + deviceName);
                requestWriteNonce();
                break;

            case MSG_GET_ENCRYPTED_PIPE_WRITE_NONCE_COMPLETE:
                log.debug(this, "MSG_GET_ENCRYPTED_PIPE_WRITE_NONCE_COMPLETE " + deviceName);
                onWriteNonceReceived((String) msg.obj);
                break;

            case MSG_WRITE_ENCRYPTED_PIPE_READ_NONCE:
                log.debug(this, "MSG_WRITE_ENCRYPTED_PIPE_READ_NONCE " + deviceName);
                writeReadNonce();
                break;

            case MSG_WRITE_ENCRYPTED_PIPE_READ_NONCE_COMPLETE:
                log.debug(this, "MSG_WRITE_ENCRYPTED_PIPE_READ_NONCE_COMPLETE " + deviceName);
                writeRequestPayload();
                break;

            case MSG_ENCRYPTED_PIPE_READ_CHANGED:
                log.debug(this, "MSG_ENCRYPTED_PIPE_READ_CHANGED " + deviceName);
                readEncryptedPipeResponse();
                break;

            case MSG_ENCRYPTED_PIPE_READ_COMPLETE:
                log.debug(this, "MSG_ENCRYPTED_PIPE_READ_COMPLETE " + deviceName);
                handleEncryptedPipeReadComplete((String) msg.obj);
                break;

            case MSG_ENCRYPTED_PIPE_CANCEL_COMMAND:
                log.debug(this, "MSG_ENCRYPTED_PIPE_CANCEL_COMMAND " + deviceName);
                clearEncryptedCommand((Integer) msg.obj);
                break;

            case MSG_ENABLED_ENCRYPTED_PIPE_READ:
                log.debug(this, "MSG_ENABLED_ENCRYPTED_PIPE_READ " + deviceName);
                enableEncryptedPipeWriteNonce();
                break;

            case MSG_GOT_SOFTWARE_REVISION:
                log.debug(this, "MSG_GOT_SOFTWARE_REVISION " + deviceName);
                // new String uses the platform default charset, which is UTF-8 on Android.
                updateSoftwareRevision(new String((byte[])msg.obj));
                break;
            default:
                break;
        }

        // Runs after every message, unknown ones included, so while keep-alive is on any handled
        // event pushes the next refresh write a full 55 s away.
        if(keepAlive){
            scheduleRefresh();
        }

        return true;
    }
}
