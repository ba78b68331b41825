/*
 * Stand-in for the MAT (MobileAppTracker) SDK's tracker (not served here): records, in SENT, each
 * session and event it measures with the advertiser and user it was given, so that a run can show
 * them.
 */
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileAppTracker {

    /** "advertiserId/userId: session" or "advertiserId/userId: " + the event's fields. */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private static MobileAppTracker sInstance;

    private final String advertiserId;
    private final String conversionKey;
    private String userId;

    private MobileAppTracker(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    /** The tracker of the application, made on the first call with its advertiser keys. */
    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (sInstance == null) {
            sInstance = new MobileAppTracker(advertiserId, conversionKey);
        }
        return sInstance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void measureSession() {
        record("session");
    }

    public void measureEvent(MATEvent event) {
        record(event.toString());
    }

    private void record(String what) {
        String sent = advertiserId + "/" + userId + ": " + what;
        SENT.add(sent);
        Log.i("MobileAppTrackerStandIn", sent);
    }
}
