/*
 * Stand-in for the Crashlytics crash reporting SDK (not served here): keeps the keys set for
 * crash reports in KEYS, so that a run can show them.
 */
package com.crashlytics.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Crashlytics {

    public static final Map<String, Object> KEYS = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

    private Crashlytics() {
    }

    public static void setInt(String key, int value) {
        KEYS.put(key, value);
    }
}
