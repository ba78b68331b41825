/* Stand-in for the Amazon Maps API (not on this machine): map points to view pixels (Web Mercator). */
package com.amazon.geo.maps;

import android.graphics.Point;

public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        double worldSize = 256 * Math.pow(2, this.mapView.zoom);
        out.x = (int) Math.round(this.mapView.getWidth() / 2 + x(in, worldSize) - x(this.mapView.center, worldSize));
        out.y = (int) Math.round(this.mapView.getHeight() / 2 + y(in, worldSize) - y(this.mapView.center, worldSize));
        return out;
    }

    private static double x(GeoPoint point, double worldSize) {
        return (point.getLongitudeE6() / 1e6 + 180) / 360 * worldSize;
    }

    private static double y(GeoPoint point, double worldSize) {
        double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1e6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
