/*
 * Reports app events and timings to Google Analytics, sending each hit to every tracker in a list
 * built once by a lazily created singleton. The constructor records five device root-check results
 * as fixed strings and picks trackers by build environment. The public track methods forward to
 * sendEvent or sendTimedEvent with the app label as category. startTiming and endTiming share a
 * map of start times keyed by category and action, so endTiming reports only after a startTiming
 * with the same pair.
 */
package com.veldetro.myq.features.analytics;

import android.content.Context;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.logging.EncryptionHelper;
import com.veldetro.myq.veldetro.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class GoogleAnalyticsTracker {

    /**
     * Category for most events: "Android_" followed by the app name string resource.
     */
    private final String appLabel;
    /**
     * Root-check outcomes, fixed in the constructor for the life of the instance and sent only by
     * sendCustomEvent.
     */
    private final String rootedState;
    private final String rb7CriteriaState;
    private final String rbRootedState;
    private final String rbdaCriterionState;
    private final String rbsuCriterionState;
    /**
     * One or two trackers: the production or dev tracker, plus a Craftsman tracker in that
     * environment.
     */
    private final ArrayList<Tracker> trackers;
    /**
     * Start times in milliseconds, keyed by category + "_" + action.
     */
    private final HashMap<String, Long> eventStartTimes;

    private static GoogleAnalyticsTracker instance;

    /**
     * Synchronized, so concurrent first calls create only one instance; it is built from the
     * application context.
     */
    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker(AppServices.getApplication().getApplicationContext());
        }
        return instance;
    }

    private GoogleAnalyticsTracker(Context context) {
        String rs1;
        if (CommonUtils.isRooted(context)) {
            rs1 = "is_rooted";
        } else {
            rs1 = "not_rooted";
        }
        this.eventStartTimes = new HashMap<>();
        this.rootedState = rs1;
        // rs1 is reused for each check, and each field takes its label before the variable is
        // overwritten.
        if (EncryptionHelper.isRootedStrict(context)) {
            rs1 = "rb7_criteria_rooted";
        } else {
            rs1 = "rb7_criteria_not_rooted";
        }
        this.rb7CriteriaState = rs1;
        if (EncryptionHelper.isRooted(context)) {
            rs1 = "rb_rooted";
        } else {
            rs1 = "not_rbrooted";
        }
        this.rbRootedState = rs1;
        if (EncryptionHelper.isRootedSimple(context)) {
            rs1 = "rbda_criterion_rooted";
        } else {
            rs1 = "rbda_criterion_not_rooted";
        }
        this.rbdaCriterionState = rs1;
        if (EncryptionHelper.isRootedExtended(context)) {
            rs1 = "rbsu_criterion_rooted";
        } else {
            rs1 = "rbsu_criterion_not_rooted";
        }
        this.rbsuCriterionState = rs1;
        StringBuilder label = new StringBuilder();
        label.append("Android_");
        label.append(context.getString(R.string.Veldetro));
        this.appLabel = label.toString();
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        this.trackers = new ArrayList<>();
        // Exactly one of the production and dev configurations is used, so non-production builds
        // report through analytics_dev.
        if (AppConfig.ENVIRONMENT.isProduction()) {
            Tracker productionTracker = googleAnalytics.newTracker(R.xml.analytics);
            productionTracker.enableExceptionReporting(true);
            this.trackers.add(productionTracker);
        } else {
            Tracker devTracker = googleAnalytics.newTracker(R.xml.analytics_dev);
            devTracker.enableExceptionReporting(true);
            this.trackers.add(devTracker);
        }
        // Craftsman builds add a second tracker with automatic activity tracking and a sample rate
        // of 1.0.
        if (AppConfig.ENVIRONMENT.isCraftsman()) {
            Tracker craftsmanTracker = googleAnalytics.newTracker(context.getString(R.string.ga_craftsman_id));
            craftsmanTracker.enableExceptionReporting(true);
            craftsmanTracker.enableAutoActivityTracking(true);
            craftsmanTracker.setSampleRate(1.0);
            this.trackers.add(craftsmanTracker);
        }
    }

    /**
     * j becomes the event value, and sendEvent passes 0. The debug line is written once, after
     * every tracker has been sent the hit.
     */
    private void sendTimedEvent(String str, String str2, String str3, long j) {
        for (Tracker tracker : trackers) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(str).setAction(str2).setLabel(str3).setValue(j).build());
        }
        AppLogger.debug(this, "sendEvent called:  Category: " + str + " ,Event: " + str2 + " , Label = " + str3 + " ,Duration : " + j);
    }

    private void sendEvent(String str, String str2, String str3) {
        sendTimedEvent(str, str2, str3, 0);
    }

    // Sends the event together with the root detection results as custom dimensions 1 to 5
    private void sendCustomEvent(final String category, final String event, final String label) {
        for (Tracker tracker : trackers) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                    .setCustomDimension(1, rootedState)
                    .setCustomDimension(2, rbRootedState)
                    .setCustomDimension(3, rb7CriteriaState)
                    .setCustomDimension(4, rbdaCriterionState)
                    .setCustomDimension(5, rbsuCriterionState)
                    .setAction(event)
                    .setLabel(label)
                    .build()
            );
        }
        AppLogger.debug(this, "sendEvent called:  Category: " + category + " ,Event: " + event + " , Label = " + label);
    }

    /**
     * The count is sent as label text, so 25 becomes "25", and the value stays 0.
     */
    public void trackHistoryViewLoad(int i) {
        sendEvent(appLabel, "history_view_load_amount", Integer.toString(i));
    }

    public void trackAppReview(String str) {
        sendEvent(this.appLabel, "app_review", str);
    }

    /**
     * Unlike the event methods, the caller chooses the category; str is the timing variable and
     * str2 its label.
     */
    public void sendTiming(String category, long duration, String str, String str2) {
        for (Tracker tracker : this.trackers) {
            tracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(duration).setVariable(str).setLabel(str2).build());
        }
    }

    public void trackEvent(String str, String str2) {
        sendEvent(this.appLabel, str, str2);
    }

    public void trackEventWithDuration(String str, String str2, long j) {
        sendTimedEvent(this.appLabel, str, str2, j);
    }

    // Sends the seconds passed since startTiming was called with the same pair
    public void endTiming(String str, String str2, String str3) {
        String sb = str + "_" + str2;
        if (this.eventStartTimes.containsKey(sb)) {
            // Whole seconds, truncated: a start 2500 ms ago yields 2. The key is removed
            // afterwards, so a second endTiming for the same pair sends nothing, as does one with
            // no earlier startTiming.
            long j = (System.currentTimeMillis() - this.eventStartTimes.get(sb).longValue()) / 1000L;
            sendTimedEvent(this.appLabel, str, str3, j);
            this.eventStartTimes.remove(sb);
        }
    }

    /**
     * Sends two hits: a plain event and one that carries the root-check dimensions.
     */
    public void trackUserLogin() {
        sendEvent(this.appLabel, "user_login", null);
        sendCustomEvent(this.appLabel, "user_login", null);
    }

    public void trackDeviceControl(String str) {
        sendEvent(this.appLabel, "device_control", str);
    }

    /**
     * A second start for the same pair overwrites the earlier time. The start is also reported as
     * an event, with category as action and action as label.
     */
    public void startTiming(String category, String action) {
        String sb = category + "_" + action;
        this.eventStartTimes.put(sb, System.currentTimeMillis());
        sendEvent(this.appLabel, category, action);
    }

    public void trackAccountViewLoad() {
        sendEvent(this.appLabel, "account_view_load", null);
    }

    /**
     * Sends the same hit as trackDeviceControl.
     */
    public void trackDeviceControlAction(String label) {
        sendEvent(this.appLabel, "device_control", label);
    }

    public void trackStrongEncryption(String label) {
        sendEvent(this.appLabel, "strong_encryption", label);
    }
}
