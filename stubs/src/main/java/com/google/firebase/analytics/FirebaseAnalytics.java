// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (not served by any registry): records events and screens in memory.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<Bundle> eventParams = Collections.synchronizedList(new ArrayList<Bundle>());
    private boolean collectionEnabled = true;
    private String currentScreen;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(name);
            eventParams.add(params);
        }
    }

    /** Names of the events logged so far, oldest first. */
    public List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    /** Parameters of the events logged so far, in the order of getLoggedEvents. */
    public List<Bundle> getLoggedParams() {
        return new ArrayList<>(eventParams);
    }

    public String getCurrentScreen() {
        return currentScreen;
    }
}
