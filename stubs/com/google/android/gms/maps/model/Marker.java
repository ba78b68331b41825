/* Stand-in for the Google Maps Android API v2 (not on this machine): a marker on the map. */
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return this.options.position;
    }

    public String getTitle() {
        return this.options.title;
    }

    /** The colour of the marker's hue. */
    public int getColor() {
        return Color.HSVToColor(new float[] { this.options.icon.hue, 1.0f, 0.9f });
    }
}
