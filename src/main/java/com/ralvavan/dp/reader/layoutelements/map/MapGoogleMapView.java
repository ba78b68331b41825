/*
 * Adapts a Google Maps MapView to MapController. The lifecycle calls are passed straight to the
 * MapView. initMap fetches the GoogleMap that every other method except getView dereferences, so
 * those methods need initMap first. Settings go to the map's UiSettings. Camera moves change only
 * the target and zoom and keep the current tilt and bearing. Camera and location events from the
 * map are converted and forwarded to this package's listeners. Camera positions drop the bearing
 * when turned into this package's CameraPosition.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;

/**
 * A map on Google Maps (Android API v2, Play services).
 */
public class MapGoogleMapView implements MapController {

    private final MapView mapView;

    /**
     * Null until initMap.
     */
    private GoogleMap map;

    public MapGoogleMapView(Context context) {
        this.mapView = new MapView(context);
    }

    @Override
    public void initMap() {
        this.map = this.mapView.getMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        this.mapView.onResume();
    }

    @Override
    public void onPause() {
        this.mapView.onPause();
    }

    @Override
    public void onDestroy() {
        this.mapView.onDestroy();
    }

    @Override
    public View getView() {
        return this.mapView;
    }

    @Override
    public void setGeolocalisation(boolean enabled, boolean showButton) {
        // Unlike the Amazon backend, showButton is used. setMapControlsSettings sets the same
        // button, so whichever of the two is called last wins.
        this.map.setMyLocationEnabled(enabled);
        this.map.getUiSettings().setMyLocationButtonEnabled(showButton);
    }

    @Override
    public boolean isGeolocalisationEnabled() {
        return this.map.isMyLocationEnabled();
    }

    @Override
    public void setMapControlsSettings(boolean zoomControls, boolean compass, boolean myLocationButton) {
        this.map.getUiSettings().setZoomControlsEnabled(zoomControls);
        this.map.getUiSettings().setCompassEnabled(compass);
        // Same button as in setGeolocalisation; the later call overrides the earlier one.
        this.map.getUiSettings().setMyLocationButtonEnabled(myLocationButton);
    }

    @Override
    public void setMapGesturesSettings(boolean zoom, boolean rotate, boolean scroll, boolean tilt) {
        this.map.getUiSettings().setZoomGesturesEnabled(zoom);
        this.map.getUiSettings().setRotateGesturesEnabled(rotate);
        this.map.getUiSettings().setScrollGesturesEnabled(scroll);
        this.map.getUiSettings().setTiltGesturesEnabled(tilt);
    }

    @Override
    public void setMapType(LEMapDescription.LEMapType mapType) {
        // Each enum value maps to the GoogleMap type of the same name, and any other value gives
        // the normal map.
        switch (mapType) {
            case SATELLITE:
                this.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case HYBRID:
                this.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case TERRAIN:
                this.map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            default:
                this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    @Override
    public void setOnCameraChangeListener(final CameraChangeListener listener) {
        // Each call replaces the map's previous listener. The listener is called without a null
        // check on every camera event, so it must not be null.
        this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(com.google.android.gms.maps.model.CameraPosition position) {
                listener.onCameraChange(toCameraPosition(position));
            }
        });
    }

    @Override
    public void setOnMyLocationChangeListener(final MyLocationChangeListener listener) {
        this.map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // The new Location is not passed on; the listener only learns that the position
                // changed.
                listener.onMyLocationChange();
            }
        });
    }

    @Override
    public void moveCamera(double latitude, double longitude, float zoom) {
        // There is no explicit notify here; the listener registered on the GoogleMap hears of the
        // move from the map itself.
        this.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraAt(latitude, longitude, zoom)));
    }

    @Override
    public void animateCamera(double latitude, double longitude, float zoom) {
        this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraAt(latitude, longitude, zoom)));
    }

    @Override
    public void addMarker(double latitude, double longitude, String title, String snippet,
            MapAnnotationDescription.MapPinColor color) {
        float hue;
        // Any colour other than VIOLET or GREEN gives the red default marker hue.
        switch (color) {
            case VIOLET:
                hue = BitmapDescriptorFactory.HUE_VIOLET;
                break;
            case GREEN:
                hue = BitmapDescriptorFactory.HUE_GREEN;
                break;
            default:
                hue = BitmapDescriptorFactory.HUE_RED;
                break;
        }
        this.map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(title)
                .snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(hue)));
    }

    @Override
    public void goToMyLocation() {
        // Null while the location layer is off or no fix has come yet, and then nothing happens.
        Location location = this.map.getMyLocation();
        if (location != null) {
            // Keeps the current zoom, and cameraAt keeps the tilt and bearing.
            animateCamera(location.getLatitude(), location.getLongitude(), this.map.getCameraPosition().zoom);
        }
    }

    @Override
    public CameraPosition getCameraPosition() {
        return toCameraPosition(this.map.getCameraPosition());
    }

    @Override
    public void setTilt(float tilt) {
        // Moves at once, keeping the target, zoom and bearing. For example, setTilt(45) on a
        // camera at zoom 12 with bearing 90 keeps zoom 12 and bearing 90.
        com.google.android.gms.maps.model.CameraPosition current = this.map.getCameraPosition();
        this.map.moveCamera(CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(
                current.target, current.zoom, tilt, current.bearing)));
    }

    /** Keeps the tilt and bearing of the current camera. */
    private com.google.android.gms.maps.model.CameraPosition cameraAt(double latitude, double longitude, float zoom) {
        // For example, a camera tilted 30 degrees with bearing 90 that moves to a new point still
        // has tilt 30 and bearing 90.
        com.google.android.gms.maps.model.CameraPosition current = this.map.getCameraPosition();
        return new com.google.android.gms.maps.model.CameraPosition(new LatLng(latitude, longitude), zoom,
                current.tilt, current.bearing);
    }

    private static CameraPosition toCameraPosition(com.google.android.gms.maps.model.CameraPosition position) {
        // The bearing is dropped because CameraPosition has no field for it.
        return new CameraPosition(position.target.latitude, position.target.longitude, position.zoom, position.tilt);
    }

    @Override
    public void setMapCenterParameter(double latitude, double longitude, float zoom) {
        // Same as moveCamera, an immediate jump without animation.
        moveCamera(latitude, longitude, zoom);
    }
}
