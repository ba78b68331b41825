/*
 * Stand-in for Google Analytics' entry point (GoogleAnalytics), under the shortened name the code
 * calls: the analytics SDK is not served here. It makes the trackers, which record what they send.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class a_2 {

    private static a_2 sInstance;

    private final Map<String, d> trackers = new HashMap<String, d>();

    private a_2() {
    }

    /** The analytics instance of the application (GoogleAnalytics.getInstance). */
    public static synchronized a_2 a(Context context) {
        if (sInstance == null) {
            sInstance = new a_2();
        }
        return sInstance;
    }

    /** The tracker of the property (newTracker). */
    public synchronized d a(String trackingId) {
        d tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new d(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
