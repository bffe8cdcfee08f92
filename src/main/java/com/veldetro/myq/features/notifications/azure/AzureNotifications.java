package com.veldetro.myq.features.notifications.azure;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldetro.android.liftmaster.myq.AppConfig;

import java.util.UUID;

/**
 * This install's identity on the push notification hub: an installation id made once and kept in
 * preferences, the hub of the app's environment, and whether the cloud has this install registered.
 */
public final class AzureNotifications {

    private static final String PREFS_NAME = "azure_notifications";
    private static final String KEY_INSTALLATION_ID = "installation_id";
    private static final String KEY_REGISTERED = "registered";

    private final SharedPreferences prefs;

    public AzureNotifications(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized String getInstallationId() {
        String id = prefs.getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALLATION_ID, id).apply();
        }
        return id;
    }

    /**
     * One hub per environment, e.g. "myq-production".
     */
    public String getHub() {
        return "myq-" + AppConfig.ENVIRONMENT.name().toLowerCase();
    }

    public boolean isRegistered() {
        return prefs.getBoolean(KEY_REGISTERED, false);
    }

    public void setRegistered(boolean registered) {
        prefs.edit().putBoolean(KEY_REGISTERED, registered).apply();
    }
}
