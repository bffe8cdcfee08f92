// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (not served by any registry): hands out recording trackers.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<String> startedActivities = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(String.valueOf(configResId));
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        startedActivities.add(activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        startedActivities.remove(activity.getClass().getName());
    }

    /** Activities reported started and not yet stopped. */
    public List<String> getStartedActivities() {
        return new ArrayList<>(startedActivities);
    }
}
