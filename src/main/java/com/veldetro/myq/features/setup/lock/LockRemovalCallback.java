/*
 * Handles the server's answer to a lock removal: only when the answer reports success does it drop
 * the device with the id given at construction from the session manager.
 */
package com.veldetro.myq.features.setup.lock;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.LockManager;

final class LockRemovalCallback implements LockManager.RemoveLockCallback
{
    final String deviceId;

    @Override
    public final void onRemoveLockComplete(boolean success, String message)
    {
        if (success) {
            AppServices.getSessionManager().removeDevice(deviceId);
        }
    }

    LockRemovalCallback(String deviceId)
    {
        this.deviceId = deviceId;
    }
}
