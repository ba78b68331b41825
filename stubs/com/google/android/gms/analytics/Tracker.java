/*
 * Stand-in for Google Analytics' Tracker: keeps the values set on it, and records each hit it is
 * sent (the hit's fields merged over the tracker's values) in SENT, so that a run can show them.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {

    /** Every hit sent by any tracker, in order; "&tid" holds the tracker's id. */
    public static final List<Map<String, String>> SENT = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String trackingId;
    private final Map<String, String> values = new HashMap<String, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        values.put("&adid", String.valueOf(enabled));
    }

    /** Sets a value sent with every later hit. */
    public void set(String key, String value) {
        values.put(key, value);
    }

    /** Sends a hit built by one of the {@link HitBuilders}. */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(values);
        sent.putAll(hit);
        sent.put("&tid", trackingId);
        SENT.add(sent);
        Log.i("GoogleAnalyticsStandIn", "hit " + sent);
    }
}
