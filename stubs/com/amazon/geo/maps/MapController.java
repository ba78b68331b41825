/* Stand-in for the Amazon Maps API (not on this machine): moves a MapView's centre and zoom. */
package com.amazon.geo.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Moves at once here; the library animates the move.
     */
    public void setCenter(GeoPoint point) {
        this.mapView.center = point;
        this.mapView.invalidate();
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public int setZoom(int zoomLevel) {
        this.mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
        this.mapView.invalidate();
        return this.mapView.zoom;
    }
}
