/*
 * Holds an immutable, serializable snapshot of a map camera, which both map backends build from
 * their own camera state and pass to CameraChangeListener or return from getCameraPosition.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import java.io.Serializable;

/**
 * Where a map's camera looks: centre, zoom level and tilt (degrees).
 */
public final class CameraPosition implements Serializable {

    private static final long serialVersionUID = 1L;

    public final double latitude;

    public final double longitude;

    public final float zoom;

    public final float tilt;

    public CameraPosition(double latitude, double longitude, float zoom, float tilt) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
        this.tilt = tilt;
    }
}
