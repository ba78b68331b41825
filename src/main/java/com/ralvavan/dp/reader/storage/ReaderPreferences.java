package com.ralvavan.dp.reader.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.dp.reader.model.Constants;

/**
 * The reader settings the user chose (zoom, page display, snap, guided navigation), kept for all
 * documents in the application's shared preferences.
 */
public final class ReaderPreferences {

    private static final String NAME = "ReaderPreferences";

    /**
     * Zoom allowed when the user never chose one.
     */
    private static final float DEFAULT_ZOOM_MAX = 3.0f;

    private static ReaderPreferences instance;

    private final SharedPreferences preferences;

    private ReaderPreferences(Context context) {
        // The application context is used so the instance, kept for the life of the process, holds
        // no activity.
        this.preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance.
     */
    public static synchronized ReaderPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new ReaderPreferences(context);
        }
        return instance;
    }

    public double getZoomMax() {
        // Stored as a float and widened to a double. The default gives 3.0.
        return this.preferences.getFloat("ZoomMax", DEFAULT_ZOOM_MAX);
    }

    /**
     * The page display chosen, or null when none was.
     */
    public Constants.PageDisplay getPageDisplay() {
        // Without this check, a missing key would read as 0. A stored value that matches no
        // PageDisplay also gives null.
        if (!this.preferences.contains("ContentMode")) {
            return null;
        }
        int value = this.preferences.getInt("ContentMode", 0);
        for (Constants.PageDisplay display : Constants.PageDisplay.values()) {
            if (display.getValue() == value) {
                return display;
            }
        }
        return null;
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        if (!this.preferences.contains(key)) {
            return defaultValue;
        }
        // The key exists here, so the fallback is never used. A null default becomes false only to
        // unbox it.
        return Boolean.valueOf(this.preferences.getBoolean(key, defaultValue != null && defaultValue.booleanValue()));
    }

    /**
     * Keeps a boolean, a number (integers as int, others as float) or a string.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Number) {
            // Longs and Doubles are stored as floats and lose precision. They must be read back
            // with getFloat.
            editor.putFloat(key, ((Number) value).floatValue());
        } else {
            // A null value is stored as the string "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes in the background, but later reads on this SharedPreferences already see
        // the value.
        editor.apply();
    }
}
