/*
 * Stand-in for the Google Maps Android API v2 (not on this machine): a map's state (type, camera,
 * markers, my-location) kept for its MapView, which draws it. The device's position comes from
 * the platform's LocationManager.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnCameraChangeListener cameraListener;
    private OnMyLocationChangeListener myLocationListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return this.uiSettings;
    }

    public void setMapType(int type) {
        this.mapType = type;
        this.view.invalidate();
    }

    public int getMapType() {
        return this.mapType;
    }

    public void moveCamera(CameraUpdate update) {
        this.camera = update.position;
        this.view.invalidate();
        if (this.cameraListener != null) {
            this.cameraListener.onCameraChange(this.camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once through moveCamera, with no animation and a single camera-change callback,
        // whereas the Maps API animates the move.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return this.camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        this.markers.add(marker);
        this.view.invalidate();
        return marker;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        if (enabled) {
            updateMyLocation();
        }
    }

    public boolean isMyLocationEnabled() {
        return this.myLocationEnabled;
    }

    public Location getMyLocation() {
        return this.myLocationEnabled ? this.myLocation : null;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationListener = listener;
        if (this.myLocationEnabled) {
            updateMyLocation();
        }
    }

    /** The last position known to the device's location providers. */
    private void updateMyLocation() {
        // Reads only each provider's last known fix, once per call, so the position and the
        // listener do not follow the device as it moves. The Maps API's my-location layer tracks
        // it.
        LocationManager manager = (LocationManager) this.view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    this.myLocation = location;
                }
            } catch (SecurityException e) {
                // A missing location permission ends the lookup quietly here, whereas the Maps
                // API's setMyLocationEnabled throws SecurityException without it.
                return;
            }
        }
        if (this.myLocation != null && this.myLocationListener != null) {
            this.myLocationListener.onMyLocationChange(this.myLocation);
        }
    }
}
