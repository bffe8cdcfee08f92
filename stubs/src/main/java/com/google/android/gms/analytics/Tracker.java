// Stand-in for com.google.android.gms.analytics.Tracker (not served by any registry): records every hit it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final List<Map<String, String>> SENT = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final String trackingId;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private double sampleRate = 100.0;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        SENT.add(hit);
    }

    /** Every hit sent by any tracker, oldest first; keys as HitBuilders writes them. */
    public static List<Map<String, String>> getSentHits() {
        return new ArrayList<>(SENT);
    }
}
