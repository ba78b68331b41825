/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (not served here): keeps the session state
 * and settings it is given, and records each event it is sent in SENT, so that a run can show them.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** One recorded call: the event name (or session step) and its parameters. */
    public static final class Sent {
        public final String apiKey;
        public final String name;
        public final Map<String, String> parameters;

        Sent(String apiKey, String name, Map<String, String> parameters) {
            this.apiKey = apiKey;
            this.name = name;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return name + (parameters.isEmpty() ? "" : " " + parameters);
        }
    }

    public static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<Sent>());

    private static String sApiKey;
    private static boolean sLogEnabled;
    private static boolean sLogEvents;
    private static int sLogLevel;

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        sApiKey = apiKey;
        record("session start", new HashMap<String, String>());
    }

    public static void onEndSession(Context context) {
        record("session end", new HashMap<String, String>());
        sApiKey = null;
    }

    /**
     * Ignored here; Flurry uses this to choose whether to report the device's location.
     */
    public static void setReportLocation(boolean reportLocation) {
    }

    /**
     * Ignored here; Flurry sends its data over HTTPS when this is true.
     */
    public static void setUseHttps(boolean useHttps) {
    }

    public static void setLogEnabled(boolean logEnabled) {
        sLogEnabled = logEnabled;
    }

    public static void setLogEvents(boolean logEvents) {
        sLogEvents = logEvents;
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void logEvent(String eventName) {
        record(eventName, new HashMap<String, String>());
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        record(eventName, new HashMap<String, String>(parameters));
    }

    private static void record(String name, Map<String, String> parameters) {
        Sent sent = new Sent(sApiKey, name, parameters);
        SENT.add(sent);
        if (sLogEnabled && sLogEvents) {
            Log.println(sLogLevel > 0 ? sLogLevel : Log.INFO, "FlurryStandIn", sApiKey + ": " + sent);
        }
    }
}
