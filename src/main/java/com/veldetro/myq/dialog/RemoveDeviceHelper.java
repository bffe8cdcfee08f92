package com.veldetro.myq.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.api.HttpRequest;
import com.veldetro.drop.bluetooth.framework.BluetoothErrorCodes;
import com.veldetro.api.ble.EncryptedPipeManager;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.network.MessageHelper;

/**
 * Confirms and performs the removal of devices, hubs and locks.
 */
public class RemoveDeviceHelper {

    /**
     * Both fields are replaced on every confirm call, so one helper tracks one removal at a time.
     */
    private Runnable completionCallback;
    private MessageHelper progress;

    private void onRemovalFinished() {
        progress.dismissAll();

        if (completionCallback != null) {
            completionCallback.run();
        }
    }

    /**
     * Starts removing the currently selected device.
     */
    private void startRemoveDevice(final Activity activity) {
        // Show the progress message while it is removing
        progress.showProgress(activity,
                0,
                R.string.RemoveDeviceInProgressTitle);
        // Removal of a device or hub is one cloud request; locks go through removeLock instead.
        requestRemoval(AppServices.getConfig().getSelectedDeviceId());
    }

    private void showConfirmDialog(final Activity activity,
                                   final int titleId, final int messageId, final int cancelId, final int confirmId,
                                   final android.content.DialogInterface.OnClickListener cancelAction,
                                   final android.content.DialogInterface.OnClickListener confirmAction,
                                   final Object... format) {

        // Cancel actions are passed as null, so that button just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(activity.getString(messageId, format))
                .setNegativeButton(cancelId,
                        cancelAction)
                .setPositiveButton(confirmId,
                        confirmAction).show();
    }

    private void onRemoveLockConfirmed(final Activity activity, final android.content.DialogInterface dialog, final int which) {
        removeDevice(activity);
    }

    private void onRemoveGatewayConfirmed(final android.content.DialogInterface dialog, final int which) {
        removeGateway();
    }

    /**
     * Send a message to the cloud asking for this device to be removed from the account.
     */
    private void requestRemoval(final String deviceId) {
        final Device2 device = Device2.findDevice(deviceId);
        // The cloud request takes the rank as a string.
        final String rank = String.valueOf(device.getRank());

        AppServices.getServerConfig().removeDevice(deviceId, rank,
                result -> onRemovalResult(deviceId, result));
    }

    /**
     * Requests the removal of the lock with the given serial number.
     */
    private void sendRemovalCommand(final String serialNumber, final String deviceId) {
        AppServices.getServerConfig().removeLock(serialNumber,
                (result, message) -> onCommandResult(serialNumber, deviceId, result, message));
    }

    private void onCommandResult(final String serialNumber, final String deviceId, final boolean result, final String message) {
        progress.dismissAll();
        if (result) {
            // On success any pending encrypted Bluetooth request for this lock is cancelled as
            // user-cancelled before the device is dropped locally.
            EncryptedPipeManager.getInstance().cancelRequest(serialNumber, deviceId,
                    BluetoothErrorCodes.Reason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.getCode());

            AppServices.getBleStateManager().removeDevice(deviceId);

            // Also removes the device from the session manager and runs the completion callback.
            completeRemoval(deviceId);
        } else {
            progress.showMessage(message);
        }
    }

    private void onRemovalResult(final String deviceId, final HttpRequest.ApiResponse result) {
        progress.dismissAll();
        if (result.isSuccess()) {
            completeRemoval(deviceId);
        } else {
            progress.showMessage(result.getErrorMessage());
        }
    }

    private void removeGateway() {
        // Show the progress message while it is removing
        progress.showTitledMessage(0, R.string.removing_gateway);

        requestRemoval(AppServices.getConfig().getSelectedGatewayId());
    }

    /**
     * We reach here after the user confirms removing the selected lock.
     */
    private void removeDevice(final Activity activity) {
        // Show the progress message while it is removing
        progress.showProgress(activity,
                0,
                R.string.RemoveDeviceInProgressTitle);

        // The device is looked up by the selected id when confirmed, not when the dialog opened.
        final String deviceId = AppServices.getConfig().getSelectedDeviceId();

        final Device2 device = Device2.findDevice(deviceId);
        if (device != null) {
            final String serialNumber = device.getSerialNumber();
            sendRemovalCommand(serialNumber, deviceId);
        }
    }

    private void onRemoveDeviceConfirmed(final Activity activity, final android.content.DialogInterface dialog, final int which) {
        startRemoveDevice(activity);
    }

    /**
     * The completion callback runs only after a successful removal; failures show a message
     * instead.
     */
    private void completeRemoval(final String deviceId) {
        AppServices.getSessionManager().removeDevice(deviceId);
        onRemovalFinished();
    }

    /**
     * The names of the devices on the given hub, or the device's own name when none is on it.
     */
    private static String buildRemoveMessage(final String deviceId, final Activity activity) {
        final StringBuilder names = new StringBuilder();
        for (Device2 device : AppServices.getSessionManager().getDevicesByGroup(deviceId)) {
            names.append(names.length() > 0 ? ", " : "").append(device.getDisplayName(activity));
        }
        return names.length() > 0 ? names.toString() : AppServices.getSessionManager().getDeviceName(deviceId, activity);
    }

    /**
     * When the hub removal is confirmed, then proceed to remove the hub.
     *
     * @param completionCallback If not null, then the owner of this helper should be given the opportunity to know that we finished the removal.
     */
    public void confirmRemoveHub(final Activity activity, final Runnable completionCallback) {
        // We don't want to risk the dialogs leaking all over the place
        this.progress = new MessageHelper(activity);
        this.completionCallback = completionCallback;

        // The gateway names fill the placeholder in this message.
        final int hubText = AppUtils.remapHubStringId(R.string.RemoveHubPartnersConfirmMessage);
        final String names = buildRemoveMessage(AppServices.getConfig().getSelectedGatewayId(), activity);
        showConfirmDialog(activity,
                R.string.AreYouSure,
                hubText,
                R.string.Cancel,
                R.string.RemoveDeviceDialogConfirmButton,
                null,
                this::onRemoveGatewayConfirmed,
                names);
    }

    /**
     * Asks the user to confirm removing the selected device.
     *
     * @param messageId If this is not -1 then use the given message instead of a default message.
     */
    public void confirmRemoveDevice(final Activity activity, final Runnable completionCallback, final int messageId) {
        // We don't want to risk the dialogs leaking all over the place
        this.progress = new MessageHelper(activity);
        this.completionCallback = completionCallback;

        int containedMessageId;
        // -1 marks "no custom message".
        if (messageId == -1) {
            containedMessageId = R.string.PartnerRemoveDeviceDialogMessage;
        } else {
            containedMessageId = messageId;
        }

        final String names = buildRemoveMessage(AppServices.getConfig().getSelectedDeviceId(), activity);
        showConfirmDialog(activity,
                R.string.RemoveDeviceDialogTitle,
                containedMessageId,
                R.string.Cancel,
                R.string.RemoveDeviceDialogConfirmButton,
                null,
                (dialog, which) -> onRemoveDeviceConfirmed(activity, dialog, which),
                names);
    }

    /**
     * Asks the user to confirm removing the selected lock.
     */
    public void confirmRemoveLock(final Activity activity, final Runnable completionCallback) {
        // We don't want to risk the dialogs leaking all over the place
        this.progress = new MessageHelper(activity);
        this.completionCallback = completionCallback;

        // No names are passed, so this message needs no format arguments.
        final int text = AppUtils.remapHubStringId(R.string.this_will_remove_your_lock);
        showConfirmDialog(activity,
                R.string.AreYouSure,
                text,
                R.string.Cancel,
                R.string.remove,
                null,
                (dialog, which) -> onRemoveLockConfirmed(activity, dialog, which));
    }
}
