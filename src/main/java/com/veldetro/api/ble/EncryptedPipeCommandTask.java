/*
 * Runnable that hands one encrypted Command to the BLE state manager. A command without an id gets
 * a fresh random UUID and is started, while one that already has an id is continued. If the
 * manager refuses it, a local ENCRYPTED_COMMAND_FAILED broadcast carries the command back, and
 * EncryptedPipeManager's receiver turns that into a listener result.
 */
package com.veldetro.api.ble;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.drop.bluetooth.framework.ActionType;
import com.veldetro.drop.bluetooth.framework.command.Command;
import com.veldetro.drop.bluetooth.framework.command.EncryptedEvent;

import java.util.UUID;

class EncryptedPipeCommandTask implements Runnable
{
    private Command command;


    EncryptedPipeCommandTask(Command command)
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, "EncryptedPipeCommandTask: " + command);
        this.command = command;
    }


    @Override
    public void run()
    {
        boolean accepted;

        // The command id doubles as the start-or-continue flag. Setting it here changes the
        // caller's command, so running the same task again would continue rather than start.
        if (command.getCommandId() == null)
        {
            command.setCommandId(generateUuid());

            accepted = AppServices.getBleStateManager().startEncryptedCommand(command);
        }
        else
        {
            accepted = AppServices.getBleStateManager().continueEncryptedCommand(command);
        }

        if (!accepted)
        {
            notifyFailure();
        }
    }

    private String generateUuid()
    {
        return UUID.randomUUID().toString();
    }


    private void notifyFailure()
    {
        AppLogger.log(AppLogger.LogLevel.ERROR, "Notify failure in EncryptedPipeCommandTask: " + command);

        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(AppServices.getApplication().getApplicationContext());
        Intent i = new Intent();

        i.setAction(EncryptedEvent.ENCRYPTED_COMMAND_FAILED.getAction());
        // The receiver reads the command back under this same key and treats its sequence field as
        // the failure reason.
        i.putExtra("encryptedCommandData", command);

        i.putExtra("actionTypeKey", ActionType.ACTION_TYPE_ENCRYPTED_STATE.ordinal());

        broadcaster.sendBroadcast(i);
    }
}
