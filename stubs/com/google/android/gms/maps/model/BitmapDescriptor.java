/* Stand-in for the Google Maps Android API v2 (not on this machine): a marker's look (its hue). */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
