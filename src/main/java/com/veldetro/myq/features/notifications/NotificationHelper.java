package com.veldetro.myq.features.notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.features.notifications.azure.AzureNotifications;

/**
 * Push notification set-up: register registers this install with the cloud (once per sign-in),
 * clearAll removes shown notifications and forgets the registration at sign-out.
 */
public class NotificationHelper {

    public void register(Activity activity) {
        final AzureNotifications hub = AppServices.getAzureNotifications();
        if (hub.isRegistered()) {
            return;
        }
        AppServices.getServerConfig().registerDevice(hub.getInstallationId(), (status, errorMessage, channels) -> {
            hub.setRegistered(status);
            if (!status) {
                AppLogger.log(AppLogger.LogLevel.ERROR, this, "Push registration failed: " + errorMessage);
            }
        });
    }

    public void clearAll() {
        NotificationManager manager = (NotificationManager) AppServices.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        AppServices.getAzureNotifications().setRegistered(false);
    }
}
