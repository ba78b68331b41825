/* Stand-in for the Amazon Maps API (not on this machine): something drawn over a map. */
package com.amazon.geo.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
