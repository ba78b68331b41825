/*
 * Stand-in for Google Analytics' Tracker, under the shortened name the code calls: keeps the
 * values set on it, and records each hit it is sent (the hit's fields merged over the tracker's
 * values) in SENT, so that a run can show them.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class d {

    /** Every hit sent by any tracker, in order; "&tid" holds the tracker's id. */
    public static final List<Map<String, String>> SENT = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String trackingId;
    private final Map<String, String> values = new HashMap<String, String>();
    private boolean advertisingIdCollection;

    d(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Turns the advertising id collection on or off. */
    public void a(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** Sets a value sent with every later hit. */
    public void a(String key, String value) {
        values.put(key, value);
    }

    /** Sends a hit built by one of the {@link b} builders. */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(values);
        sent.putAll(hit);
        sent.put("&tid", trackingId);
        SENT.add(sent);
        Log.i("GoogleAnalyticsStandIn", "hit " + sent);
    }
}
