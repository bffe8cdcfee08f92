/*
 * Runs a chain of asynchronous checks before a lock operation and reports a single boolean through
 * RangeCheckCallback. checkLockState first makes sure Bluetooth is on, then that location
 * permission is granted. When either is missing, it asks through a confirm dialog followed by the
 * activity's enable or permission request. Next, only when range checking is requested and
 * isLockUnlocked returns true, it may try to reconnect through a BluetoothConnectionHandler while
 * a cancellable progress dialog is shown. Each decided outcome goes through completeCheck, which
 * unregisters from the handler and, on failure, cancels the lock's pending encrypted request
 * before calling back.
 */
package com.veldetro.api.ble;

import android.app.Activity;
import android.content.DialogInterface;

import com.veldetro.logging.AppLogger;
import com.veldetro.drop.bluetooth.framework.BluetoothErrorCodes;
import com.veldetro.drop.bluetooth.support.BluetoothSupport;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

public class OutOfRangeChecker {
    /**
     * The hosting activity, used for dialogs, the Bluetooth enable request and the location
     * permission request.
     */
    private final BaseActivity device;
    /**
     * May be null. Range checking then succeeds at once, and cancelByUser skips the request
     * cancellation.
     */
    private final Device2 lock;
    private final int bluetoothRequestCode;
    private final int locationRequestCode;
    private final BluetoothConnectionHandler reconnectHandler;

    public OutOfRangeChecker(BaseActivity device, Device2 lock,
                             int bluetoothRequestCode, int locationRequestCode) {
        this.device = device;
        this.lock = lock;
        this.bluetoothRequestCode = bluetoothRequestCode;
        this.locationRequestCode = locationRequestCode;
        // One handler per checker. It is registered with the BLE state manager only after
        // connectAndAuthenticate, and completeCheck and cancelByUser unregister it.
        this.reconnectHandler = new BluetoothConnectionHandler();
    }

    /**
     * completeCheck also calls this before reporting a failed result. So each failed check
     * unregisters from the connection handler and, when a lock is set, cancels its pending
     * encrypted request with the user-cancelled reason. A successful check only unregisters, so
     * the request it lets through is not cancelled.
     */
    private void cancelByUser() {
        this.reconnectHandler.removeListener();
        if (lock != null)
            EncryptedPipeManager.getInstance().cancelRequest(
                    lock.getSerialNumber(),
                    lock.getDeviceId(),
                    BluetoothErrorCodes.Reason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.getCode());
    }

    /**
     * The last argument hands cancelByUser to the progress dialog. That path unregisters and
     * cancels the request, but it does not call any RangeCheckCallback itself.
     */
    private void showOutOfRangeDialog(int msgResId) {
        device.getDialogHelper().showProgress("", msgResId, true, () -> cancelByUser());
    }

    /**
     * Calls onEnabled immediately when Bluetooth is already on. Otherwise the answer arrives
     * later, from the No button or from the system enable request.
     */
    private void ensureBluetoothEnabled(BluetoothEnableCallback callback) {
        if (!BluetoothSupport.isBluetoothEnabled(device)) {
            showBluetoothEnableDialog(device, bluetoothRequestCode, callback);
        } else {
            callback.onEnabled();
        }
    }

    private interface BluetoothEnableCallback {
        void onEnabled();
        void onFailure();
    }

    /**
     * No button: reports failure without making any system request.
     */
    private static void onBluetoothDialogDenied(BluetoothEnableCallback callback,
                                                 DialogInterface dialog, int btn) {
        callback.onFailure();
    }


    private void ensureLocationEnabled(LocationEnableCallback callback) {
        if (!BluetoothSupport.isLocationPermissionGranted(device)) {
            showLocationEnableDialog(this.device, locationRequestCode, callback);
        } else {
            callback.onEnabled();
        }
    }

    private interface LocationEnableCallback {
        void onEnabled();
        void onFailure();
    }

    private static void onLocationDialogDenied(LocationEnableCallback callback,
                                                DialogInterface dialog, int btn) {
        callback.onFailure();
    }

    private void completeCheck(RangeCheckCallback callback, boolean status) {
        // Cleanup runs before the callback sees the result; only a failed check cancels the
        // pending request.
        if (status) {
            this.reconnectHandler.removeListener();
        } else {
            cancelByUser();
        }
        callback.onComplete(status);
    }

    private interface OutOfRangeDialogCallback {
        void onButtonClick();
    }

    private static void onOutOfRangeDialogClick(OutOfRangeDialogCallback callback,
                                                 DialogInterface dialog, int btn) {
        callback.onButtonClick();
    }

    /**
     * No reports failure. Yes starts the system Bluetooth enable request, and its result code
     * decides the outcome.
     */
    private void showBluetoothEnableDialog(BaseActivity device, int msgResId,
                                           BluetoothEnableCallback callback) {
        device.getDialogHelper().showConfirmDialog(R.string.turn_on_bluetooth, msgResId,
                R.string.No, R.string.Yes,
                (dialog, btn) -> onBluetoothDialogDenied(callback, dialog, btn),
                (dialog, btn) -> onBluetoothEnableClick(device, callback, dialog, btn));
    }

    private void showLocationEnableDialog(BaseActivity device, int msgResId,
                                          LocationEnableCallback callback) {
        device.getDialogHelper().showConfirmDialog(R.string.turn_on_location, msgResId, R.string.No, R.string.Yes,
                (dialog ,btn) -> onLocationDialogDenied(callback, dialog, btn),
                (dialog, btn) -> onLocationEnableClick(device, callback, dialog, btn));
    }

    /**
     * Single OK button whose click runs the given callback. In checkDeviceInRange that callback
     * completes the check as failed.
     */
    private void showOutOfRangeMessage(BaseActivity device, int msgResId,
                                       OutOfRangeDialogCallback callback) {
        device.getDialogHelper().showAlert(R.string.out_of_range, msgResId,
                R.string.OK, (dialog, btn) -> onOutOfRangeDialogClick(callback, dialog, btn));
    }

    // ----------------------------------------------------------------------------

    private static void onBluetoothEnableResult(BaseActivity device,
                                                BluetoothEnableCallback callback,
                                                int resultCode) {
        // Open dialogs, including the progress dialog, are dismissed before reporting. Bluetooth
        // counts as enabled only on Activity.RESULT_OK (-1), so any other code, such as
        // RESULT_CANCELED (0), fails.
        device.getDialogHelper().dismissAll();
        if (resultCode == Activity.RESULT_OK) {
            callback.onEnabled();
        } else {
            callback.onFailure();
        }
    }

    private static void onBluetoothEnableClick(BaseActivity device,
                                               BluetoothEnableCallback callback,
                                               DialogInterface dialog, int btn) {
        device.requestBluetoothEnable((int resultCode) ->
                onBluetoothEnableResult(device, callback, resultCode));
    }

    // ----------------------------------------------------------------------------

    private static void onLocationEnableResult(BaseActivity device,
                                               LocationEnableCallback callback,
                                               int resultCode) {
        device.getDialogHelper().dismissAll();
        // Success here is a result code of exactly 0, a different test from the Bluetooth path's
        // RESULT_OK. Any nonzero code fails.
        if (resultCode == 0) {
            callback.onEnabled();
        } else {
            callback.onFailure();
        }
    }

    private static void onLocationEnableClick(BaseActivity device,
                                              LocationEnableCallback callback,
                                              DialogInterface dialog, int btn) {
        device.requestLocationPermission((int resultCode) ->
                onLocationEnableResult(device, callback, resultCode));
    }

    // ----------------------------------------------------------------------------

    private void checkDeviceInRange(boolean isAutoReconnect,
                                    int msgResId, int msgNoRangeResId,
                                    RangeCheckCallback callback) {

        // A null lock, or a lock whose isLockUnlocked returns false, passes without any range
        // check. Only when isLockUnlocked is true does the logic below run.
        if (lock == null || !lock.isLockUnlocked()) {
            AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Lock is in a known state.");
            completeCheck(callback, true);
        } else {
            AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Device is out of range.");
            // Without auto-reconnect, the unlocked case still passes as success. With it, the
            // progress dialog appears and a connect attempt starts.
            if (isAutoReconnect) {
                showOutOfRangeDialog(msgNoRangeResId);
                // The listener decides the result. On reconnect, it dismisses dialogs and
                // succeeds. On failure, it dismisses them, shows the out-of-range alert and
                // reports failure only after OK is pressed.
                this.reconnectHandler.connectAndAuthenticate(this.lock,
                        new BluetoothConnectionHandler.ReconnectListener() {
                            // Always reports failure for the callback it is given. It is used only
                            // from the alert's OK button.
                            private void finish(RangeCheckCallback result) {
                                completeCheck(result, false);
                            }
                            @Override
                            public void onReconnected() {
                                device.getDialogHelper().dismissAll();
                                AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Attempt to re-connect success");
                                completeCheck(callback, true);
                            }
                            @Override
                            public void onReconnectFailed() {
                                device.getDialogHelper().dismissAll();
                                AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Attempt to re-connect failed");
                                // msgResId is the alert text after a failed reconnect, while
                                // msgNoRangeResId was the progress text shown during the attempt.
                                showOutOfRangeMessage(device, msgResId,
                                        () -> finish(callback));
                            }
                        });
            } else {
                AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Need not attempt re-connect: return success");
                completeCheck(callback, true);
            }
        }
    }

    // ----------------------------------------------------------------------------

    public interface RangeCheckCallback {
        void onComplete(boolean success);
    }

    /**
     * Second stage, entered once Bluetooth is on. Denying the dialog or being refused the
     * permission fails the whole check.
     */
    private void ensureLocationForRange(boolean isRangeNeeded, boolean isAutoReconnect,
                                        int msgResId, int msgNoRangeResId,
                                        RangeCheckCallback callback) {
        ensureLocationEnabled(new LocationEnableCallback() {
            @Override
            public void onEnabled() {
                AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Location is enabled, handle out of range errors.");
                checkRangeIfNeeded(isRangeNeeded, isAutoReconnect,
                        msgResId, msgNoRangeResId, callback);
            }

            @Override
            public void onFailure() {
                AppLogger.log(AppLogger.LogLevel.DEBUG, this, "onLocationEnableFailure");
                completeCheck(callback, false);
            }
        });
    }

    /**
     * Third stage. With isRangeNeeded false, the check passes without looking at the lock at all.
     */
    private void checkRangeIfNeeded(boolean isRangeNeeded, boolean isAutoReconnect,
                                    int msgResId, int msgNoRangeResId,
                                    RangeCheckCallback callback) {
        if (isRangeNeeded) {
            checkDeviceInRange(isAutoReconnect, msgResId, msgNoRangeResId, callback);
        } else {
            AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Need not check for out of range, return success.");
            completeCheck(callback, true);
        }
    }

    /**
     * Example: Bluetooth is on, permission is granted, isRangeNeeded and isAutoReconnect are true,
     * and the lock is unlocked. The progress dialog shows msgNoRangeResId. A handler state of 14
     * for the lock's ID then gives onComplete(true), while state 8, 10 or 12 shows msgResId and
     * gives onComplete(false) after OK.
     */
    public void checkLockState(boolean isRangeNeeded, boolean isAutoReconnect,
                         int msgResId, int msgNoRangeResId,
                         RangeCheckCallback callback) {
        // 1. Check for bluetooth
        ensureBluetoothEnabled(new BluetoothEnableCallback() {
            @Override
            public void onEnabled() {
                AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Bluetooth is enabled, check for location permission");
                ensureLocationForRange(isRangeNeeded, isAutoReconnect,
                        msgResId, msgNoRangeResId, callback);
            }

            @Override
            public void onFailure() {
                AppLogger.log(AppLogger.LogLevel.DEBUG, this, "onBluetoothEnableFailure");
                completeCheck(callback, false);
            }
        });
    }
}
