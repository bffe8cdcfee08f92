/*
 * Coordinates encrypted lock request exchanges. Requests go out through LockCommandSender, whose
 * callbacks (onLockResult, onResult, onFailure) queue EncryptedPipeCommandTask jobs on a thread
 * pool, while local broadcasts from the Bluetooth side drive the next step or end the exchange.
 * Each exchange ends in notifyListenersWithMessage, which reports the outcome to every listener,
 * clears the device's processing flag, rearms its retry flag and cancels its encrypted command.
 * processingStatus stops a busy device from starting a duplicate exchange, and retryStatus allows
 * one delayed re-request after an empty response. Broadcasts are handled only between start and
 * stop.
 */
package com.veldetro.api.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.drop.bluetooth.framework.BluetoothErrorCodes;
import com.veldetro.drop.bluetooth.framework.command.Command;
import com.veldetro.drop.bluetooth.framework.command.EncryptedEvent;
import com.veldetro.myq.device.type.DeviceCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EncryptedPipeManager implements LockCommandSender.LockCommandCallback
{
    /**
     * Core and maximum size both equal the processor count, and the work queue is unbounded, so
     * extra tasks wait in the queue instead of being rejected or adding threads.
     */
    private static final int threadCount = Runtime.getRuntime().availableProcessors();
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static EncryptedPipeManager instance = null;

    private final ThreadPoolExecutor executor;
    private final LockCommandSender framework;
    private final ArrayList<EncryptedPipeListener> listeners;
    /**
     * Per device id, true while an exchange started by onLockResult is running; a missing entry
     * counts as false.
     */
    private final HashMap<String, Boolean> processingStatus;
    /**
     * Per device id, true means one empty-response retry is still allowed. A missing entry counts
     * as false, so a device never set to true reports success on its first empty response.
     */
    private final HashMap<String, Boolean> retryStatus;
    private boolean registered;

    private final BroadcastReceiver encryptedStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Command encryptedCommandData;
            EncryptedEvent eventState;

            final String action = intent.getAction();

            if (action != null)
            {
                eventState = EncryptedEvent.fromValue(action);
                encryptedCommandData = intent.getParcelableExtra("encryptedCommandData");

                //noinspection EnumSwitchStatementWhichMissesCases
                switch (eventState)
                {
                    // The command is sent onward with sendRequest. Only a refused send ends the
                    // exchange here; an accepted one waits for a later sender callback.
                    case ENCRYPTED_COMMAND_READY_TO_SEND_MW:
                        AppLogger.log(AppLogger.LogLevel.DEBUG, getInstance(), "mEncryptedStateReceiver: state = " +
                                      eventState + " writeNonce: " + encryptedCommandData.getWriteNonce());

                        if (framework.sendRequest(encryptedCommandData.getSerialNumber(), encryptedCommandData.getLockId(),
                                                  encryptedCommandData))
                        {
                            break;
                        }

                        notifyListeners(encryptedCommandData.getLockId(), false);
                        break;

                    // The finished command is delivered with sendPayloadRequest, and a refusal
                    // ends the exchange with failure.
                    case ENCRYPTED_COMMAND_COMPLETE:
                        AppLogger.log(AppLogger.LogLevel.DEBUG, getInstance(), "mEncryptedStateReceiver: state = " +
                                                                               eventState + " command: " + encryptedCommandData);

                        if (framework.sendPayloadRequest(encryptedCommandData.getSerialNumber(), encryptedCommandData.getLockId(),
                                                         encryptedCommandData))
                        {
                            break;
                        }

                        notifyListeners(encryptedCommandData.getLockId(), false);
                        break;

                    case ENCRYPTED_COMMAND_FAILED:
                        AppLogger.log(AppLogger.LogLevel.DEBUG, getInstance(), "mEncryptedStateReceiver: state = " +
                                                                               eventState + " reason: " + encryptedCommandData.getSequence());

                        // The sequence field carries the reason code. The user-cancel code is
                        // reported to listeners as true, and any other code as false.
                        if (encryptedCommandData.getSequence() == BluetoothErrorCodes.Reason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.getCode()){
                            notifyListeners(encryptedCommandData.getLockId(), true);
                        }else {
                            notifyListeners(encryptedCommandData.getLockId(), false);
                        }

                        break;

                    default:
                        break;
                }
            }
        }
    };

    private EncryptedPipeManager()
    {
        final LinkedBlockingQueue<Runnable> sPoolWorkQueue;
        sPoolWorkQueue = new LinkedBlockingQueue<>();

        // The one-second keep-alive only applies to threads above the core size, which never exist
        // here because core equals maximum.
        executor = new ThreadPoolExecutor(threadCount, threadCount, 1, keepAliveUnit, sPoolWorkQueue);
        // The manager is handed to LockCommandSender as its callback, so the onResult,
        // onLockResult and onFailure overrides below receive its outcomes.
        framework = LockCommandSender.getInstance(this);
        listeners = new ArrayList<>();
        processingStatus = new HashMap<>();
        retryStatus = new HashMap<>();

        registered = false;
    }

    public static EncryptedPipeManager getInstance()
    {
        if (instance == null)
        {
            instance = new EncryptedPipeManager();
        }

        return instance;
    }

    /**
     * start and stop can be called repeatedly; the registered flag makes extra calls no-ops.
     */
    public void start()
    {
        registerReceiver();
    }

    public void stop()
    {
        unregisterReceiver();
    }

    private void execute(Runnable runnable)
    {
        instance.executor.execute(runnable);
    }

    private void setProcessing(String deviceId, Boolean status)
    {
        final String methodName = "setProcessing";

        AppLogger.log(AppLogger.LogLevel.DEBUG, this, methodName + ": deviceId=" + deviceId + " status:" + status);

        synchronized (processingStatus)
        {
            processingStatus.put(deviceId, status);
        }
    }

    private void notifyListeners(String deviceId, boolean status)
    {
        // Used wherever there is no text to pass on; only a failed onLockResult supplies a
        // message.
        notifyListenersWithMessage(deviceId, status, "");
    }

    private void notifyListenersWithMessage(String deviceId, boolean status, String message)
    {
        final String methodName = "notifyListeners";

        AppLogger.log(AppLogger.LogLevel.DEBUG, this, methodName + ": deviceId=" + deviceId + " success:" + status);

        // Listener callbacks run while this lock is held. They are walked over a copy, so a
        // listener may call addListener or removeListener from its callback.
        synchronized (listeners)
        {
            for (EncryptedPipeManager.EncryptedPipeListener listener : new ArrayList<>(listeners))
            {
                listener.onEncryptedPipeResult(deviceId, status, message);
            }

            // These steps run after the callbacks, for success and failure alike. Processing is
            // cleared so the next onLockResult can start a new exchange, retry is rearmed for that
            // exchange, and then the device's command is cancelled with the user-cancel code.
            setProcessing(deviceId, false);
            setRetry(deviceId, true);
            
            AppServices.getBleStateManager().cancelEncryptedCommand(deviceId, BluetoothErrorCodes.Reason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.getCode());
        }
    }


    private boolean isProcessing(String deviceId)
    {
        synchronized (processingStatus)
        {
            if (processingStatus.containsKey(deviceId))
            {
                // The stored Boolean is unboxed; only entries set to true mark the device as busy.
                return processingStatus.get(deviceId);
            }
        }

        return false;
    }

    private void setRetry(String deviceId, Boolean status)
    {
        final String methodName = "setRetry";

        AppLogger.log(AppLogger.LogLevel.DEBUG, this, methodName + ": deviceId=" + deviceId + " status:" + status);

        synchronized (retryStatus)
        {
            retryStatus.put(deviceId, status);
        }
    }

    private boolean isRetrying(String deviceId)
    {
        synchronized (retryStatus)
        {
            if (retryStatus.containsKey(deviceId))
            {
                return retryStatus.get(deviceId);
            }
        }

        return false;
    }

    private void registerReceiver()
    {
        if (!registered)
        {
            final IntentFilter encryptedStateFilter = new IntentFilter();

            // Exactly the three events that the receiver's switch handles are subscribed.
            encryptedStateFilter.addAction(EncryptedEvent.ENCRYPTED_COMMAND_READY_TO_SEND_MW.getAction());
            encryptedStateFilter.addAction(EncryptedEvent.ENCRYPTED_COMMAND_COMPLETE.getAction());
            encryptedStateFilter.addAction(EncryptedEvent.ENCRYPTED_COMMAND_FAILED.getAction());

            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(AppServices.getApplication().getApplicationContext());

            broadcaster.registerReceiver(encryptedStateReceiver, encryptedStateFilter);
            registered = true;
        }
    }

    private void unregisterReceiver()
    {
        if (registered)
        {
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(AppServices.getApplication().getApplicationContext());

            broadcaster.unregisterReceiver(encryptedStateReceiver);
            registered = false;
        }
    }

    public void addListener(EncryptedPipeListener listener)
    {
        final String methodName = "registerListener";

        AppLogger.log(AppLogger.LogLevel.DEBUG, this, methodName);

        synchronized (listeners)
        {
            // Duplicates, judged by equals, are ignored, so a listener is called at most once per
            // result.
            if (!listeners.contains(listener))
            {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(EncryptedPipeListener listener)
    {
        final String methodName = "unregisterListener";

        AppLogger.log(AppLogger.LogLevel.DEBUG, this, methodName);

        synchronized (listeners)
        {
            if (listeners.contains(listener))
            {
                listeners.remove(listener);
            }
        }
    }


    @Override
    public void onResult(final Command command, boolean success)
    {
        final String methodName = "onGetMessageComplete";

        AppLogger.log(AppLogger.LogLevel.DEBUG, this, methodName + ": command=" + command + " success=" + success);

        if (success)
        {
            // a request id means there is a message to process;
            // otherwise retry once before reporting success
            if (!TextUtils.isEmpty(command.getRequestId()))
            {
                // A non-empty request id sends the same command back through a task on the pool.
                execute(new EncryptedPipeCommandTask(command));

                // reset error retry flag
                setRetry(command.getLockId(), true);
            }
            else
            {
                AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Got empty response from getMessage: success=" + success);

                // check retry flag
                if (isRetrying(command.getLockId()))
                {
                    // One-shot Timer: the task cancels its own timer so the thread ends after the
                    // single run. Retry is dropped before resending, so a second empty response
                    // reports success. Example: empty reply at time t, resend at t + 1000 ms,
                    // second empty reply, and listeners get true.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            timer.cancel();
                            setRetry(command.getLockId(), false);
                            AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Retry getMessage: success=" + success);

                            if (!framework.sendRequest(command.getSerialNumber(), command.getLockId(), command))
                            {
                                notifyListeners(command.getLockId(), false);
                            }
                        }
                    }, 1000);
                }
                else
                {
                    // already retried, report success
                    notifyListeners(command.getLockId(), true);
                }
            }
        }
        else
        {
            notifyListeners(command.getLockId(), false);
        }

    }

    @Override
    public void onLockResult(String serialNumber, String deviceId, boolean success, String message)
    {
        final String methodName = "onEncryptedPipeRequestComplete";

        AppLogger.log(AppLogger.LogLevel.DEBUG, this, methodName + ": deviceId=" + deviceId);

        // On success, the processing flag turns a second result for a busy device into a logged
        // no-op. On failure, the exchange ends with the sender's message.
        if (success)
        {
            if (!isProcessing(deviceId))
            {
                // Processing and retry are set before the task is queued, so a result that arrives
                // while the task is starting already sees the device as busy.
                setProcessing(deviceId, true);
                setRetry(deviceId, true);
                execute(new EncryptedPipeCommandTask(new Command(serialNumber, deviceId, null)));
            }
            else
            {
                AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Already in process, nothing to do: deviceId=" + deviceId);
            }
        }
        else
        {
            notifyListenersWithMessage(deviceId, false, message);
        }
    }

    @Override
    public void onFailure(final Command command, boolean success)
    {
        final String methodName = "onPostMessageComplete";
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, methodName + ": command=" + command.getCommandCode() + " success=" + success);

        // With success true, a new Command for the same serial number and lock id is queued as a
        // fresh task; with false, the exchange ends in failure.
        if (success)
        {
            execute(new EncryptedPipeCommandTask(new Command(command.getSerialNumber(), command.getLockId(), null)));
        }
        else
        {
            notifyListeners(command.getLockId(), false);
        }
    }


    public boolean cancelRequest(String serialNumber, String deviceId, int reason)
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "cancelRequest: " + deviceId);
        
        // serialNumber is not passed on. The cancel goes through the BleStateManager by device id
        // with the caller's reason.
        return AppServices.getBleStateManager().cancelEncryptedCommand(deviceId, reason);
    }

    /**
     * Convenience overload that sends an empty name and an empty value.
     */
    public boolean makeEncryptedPipeRequest(String serialNumber, String deviceId, EncryptedMessageType messageType)
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "makeEncryptedPipeRequest: " + deviceId +
                                                                                  " messageType:" +
                                                                                  messageType.name());

        return makeEncryptedPipeRequest(serialNumber, deviceId, messageType, "", "");
    }


    public boolean makeEncryptedPipeRequest(String serialNumber, String deviceId,
                                            EncryptedMessageType messageType, String name, String value)
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "makeEncryptedPipeRequest: " + deviceId +
                                                                                  " messageType:" +
                                                                                  messageType.name() + " name=" + name);

        // No orientation is passed; the name and value go to the sender unchanged.
        return framework.execute(serialNumber, deviceId, messageType, name, null, value);
    }

    public boolean makeEncryptedPipeRequest(String serialNumber, String deviceId,
                                            EncryptedMessageType messageType, String name, DeviceCodes.RotationDirection orientation)
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "makeEncryptedPipeRequest: " + deviceId +
                                                                                  " messageType:" +
                                                                                  messageType.name() + " name=" + name);

        // The orientation is passed and the value is left empty.
        return framework.execute(serialNumber, deviceId, messageType, name, orientation, "");
    }

    /**
     * Called with the listeners lock held, on whichever thread ended the exchange, such as the
     * broadcast receiver's thread or the retry Timer thread.
     */
    public interface EncryptedPipeListener
    {
        void onEncryptedPipeResult(String deviceId, boolean state, String message);
    }
}
