package com.ralvavan.dp.reader.layoutelements.map;

import android.os.Bundle;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;

/**
 * One map backend (Google Maps or Amazon Maps) as LEMap drives it.
 */
public interface MapController {

    /** Gets the map ready once the view exists (after onCreate). */
    void initMap();

    /**
     * These forward the host's lifecycle to the map.
     */
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    View getView();

    /** Shows or hides the device's position (and its button). */
    void setGeolocalisation(boolean enabled, boolean showButton);

    boolean isGeolocalisationEnabled();

    void setMapControlsSettings(boolean zoomControls, boolean compass, boolean myLocationButton);

    void setMapGesturesSettings(boolean zoom, boolean rotate, boolean scroll, boolean tilt);

    void setMapType(LEMapDescription.LEMapType mapType);

    void setOnCameraChangeListener(CameraChangeListener listener);

    void setOnMyLocationChangeListener(MyLocationChangeListener listener);

    void moveCamera(double latitude, double longitude, float zoom);

    void animateCamera(double latitude, double longitude, float zoom);

    void addMarker(double latitude, double longitude, String title, String snippet, MapAnnotationDescription.MapPinColor color);

    /** Moves the camera to the device's last known position, when there is one. */
    void goToMyLocation();

    /**
     * Latitude and longitude in degrees.
     */
    CameraPosition getCameraPosition();

    /**
     * Changes only the tilt; the Amazon backend only records it.
     */
    void setTilt(float tilt);

    /** Centres the map on a point at a zoom level (the reader's go-to-location action). */
    void setMapCenterParameter(double latitude, double longitude, float zoom);
}
