/*
 * Adapts an Amazon MapView to MapController. The lifecycle methods and initMap do nothing.
 * Settings map onto the few switches the view has: built-in zoom controls, clickability and
 * satellite mode. Camera moves set the centre and a rounded zoom, then report getCameraPosition to
 * the camera listener synchronously. Tilt is only stored and echoed back. The device position is
 * taken from LocationManager's last known fixes when geolocation is enabled or a location listener
 * is set, and goToMyLocation animates to it.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.Overlay;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;

/**
 * A map on Amazon Maps (only used full screen). Amazon maps have whole zoom levels and no tilt;
 * the device's position comes from the platform's LocationManager.
 */
public class MapAmazonMapView implements MapController {

    /** A pin drawn as a coloured dot. */
    private static final class PinOverlay extends Overlay {
        private final GeoPoint point;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PinOverlay(GeoPoint point, int color) {
            this.point = point;
            this.paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            Point pixel = mapView.getProjection().toPixels(this.point, null);
            // The shadow flag is not checked, so every call draws the same 10-pixel dot at the
            // pin's screen position.
            canvas.drawCircle(pixel.x, pixel.y, 10, this.paint);
        }
    }

    private final MapView mapView;

    /**
     * Only recorded; it decides whether setting a location listener reads a fix at once.
     */
    private boolean geolocalisation;

    /**
     * Null until updateMyLocation finds a fix. It is kept when geolocation is turned off.
     */
    private Location myLocation;

    /**
     * Never applied to the map; only returned by getCameraPosition.
     */
    private float tilt;

    private CameraChangeListener cameraChangeListener;

    private MyLocationChangeListener myLocationChangeListener;

    public MapAmazonMapView(Context context, String apiKey) {
        this.mapView = new MapView(context, apiKey);
    }

    @Override
    public void initMap() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public View getView() {
        return this.mapView;
    }

    /**
     * showButton is not used. Disabling leaves the last fix in place.
     */
    @Override
    public void setGeolocalisation(boolean enabled, boolean showButton) {
        this.geolocalisation = enabled;
        if (enabled) {
            updateMyLocation();
        }
    }

    @Override
    public boolean isGeolocalisationEnabled() {
        return this.geolocalisation;
    }

    /**
     * Only the zoom controls have a switch here; the compass and location button flags are
     * ignored.
     */
    @Override
    public void setMapControlsSettings(boolean zoomControls, boolean compass, boolean myLocationButton) {
        this.mapView.setBuiltInZoomControls(zoomControls);
    }

    @Override
    public void setMapGesturesSettings(boolean zoom, boolean rotate, boolean scroll, boolean tilt) {
        // The view is clickable if either zoom or scroll is allowed. The rotate and tilt flags are
        // not used.
        this.mapView.setClickable(zoom || scroll);
    }

    @Override
    public void setMapType(LEMapDescription.LEMapType mapType) {
        // SATELLITE and HYBRID both give satellite imagery, and every other type gives the plain
        // map.
        this.mapView.setSatellite(mapType == LEMapDescription.LEMapType.SATELLITE
                || mapType == LEMapDescription.LEMapType.HYBRID);
    }

    @Override
    public void setOnCameraChangeListener(CameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    @Override
    public void setOnMyLocationChangeListener(MyLocationChangeListener listener) {
        this.myLocationChangeListener = listener;
        // A listener set after setGeolocalisation(true, ...) is therefore still told at once if a
        // fix is known.
        if (this.geolocalisation) {
            updateMyLocation();
        }
    }

    @Override
    public void moveCamera(double latitude, double longitude, float zoom) {
        this.mapView.getController().setCenter(toGeoPoint(latitude, longitude));
        // The zoom is rounded to a whole level, for example 12.5 becomes 13 and 12.49 becomes 12.
        this.mapView.getController().setZoom(Math.round(zoom));
        notifyCameraChange();
    }

    @Override
    public void animateCamera(double latitude, double longitude, float zoom) {
        this.mapView.getController().animateTo(toGeoPoint(latitude, longitude));
        this.mapView.getController().setZoom(Math.round(zoom));
        // The listener is told at once, without waiting for the animation, so the reported centre
        // may not yet be the target.
        notifyCameraChange();
    }

    @Override
    public void addMarker(double latitude, double longitude, String title, String snippet,
            MapAnnotationDescription.MapPinColor color) {
        int pinColor;
        // Any colour other than VIOLET or GREEN gives a red dot. The title and snippet are not
        // shown.
        switch (color) {
            case VIOLET:
                pinColor = Color.rgb(140, 60, 200);
                break;
            case GREEN:
                pinColor = Color.rgb(40, 170, 60);
                break;
            default:
                pinColor = Color.rgb(220, 40, 40);
                break;
        }
        this.mapView.getOverlays().add(new PinOverlay(toGeoPoint(latitude, longitude), pinColor));
        // Forces a redraw so the new overlay appears.
        this.mapView.invalidate();
    }

    @Override
    public void goToMyLocation() {
        if (this.myLocation != null) {
            // Keeps the current zoom level. Nothing happens while no fix is known.
            animateCamera(this.myLocation.getLatitude(), this.myLocation.getLongitude(), this.mapView.getZoomLevel());
        }
    }

    @Override
    public CameraPosition getCameraPosition() {
        GeoPoint center = this.mapView.getMapCenter();
        // Converts the E6 integers back to degrees, for example 48856613 becomes 48.856613.
        return new CameraPosition(center.getLatitudeE6() / 1e6, center.getLongitudeE6() / 1e6,
                this.mapView.getZoomLevel(), this.tilt);
    }

    @Override
    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    /**
     * Called only from moveCamera and animateCamera, so camera moves made by gestures are not
     * reported through it.
     */
    private void notifyCameraChange() {
        if (this.cameraChangeListener != null) {
            this.cameraChangeListener.onCameraChange(getCameraPosition());
        }
    }

    /** The last position known to the device's location providers. */
    private void updateMyLocation() {
        LocationManager manager = (LocationManager) this.mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            // Only enabled providers are read. Each non-null fix overwrites the one before, so the
            // last provider in the list that has a fix wins.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    this.myLocation = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission it returns without notifying, and any earlier fix stays
            // in myLocation.
            return;
        }
        // The listener is told whenever a fix is known, including one kept from an earlier call.
        if (this.myLocation != null && this.myLocationChangeListener != null) {
            this.myLocationChangeListener.onMyLocationChange();
        }
    }

    private static GeoPoint toGeoPoint(double latitude, double longitude) {
        // Degrees times one million, rounded to int; for example 48.8566134 becomes 48856613.
        return new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
    }

    @Override
    public void setMapCenterParameter(double latitude, double longitude, float zoom) {
        // Same as moveCamera, so the camera listener is notified too.
        moveCamera(latitude, longitude, zoom);
    }
}
