/* Stand-in for the Google Maps Android API v2 (not on this machine): the map's controls and gestures. */
package com.google.android.gms.maps;

/**
 * Only stores flags; unlike the Maps API, no control shows and no gesture moves the map.
 */
public final class UiSettings {
    boolean zoomControls = true;
    boolean compass = true;
    boolean myLocationButton = true;
    boolean zoomGestures = true;
    boolean rotateGestures = true;
    boolean scrollGestures = true;
    boolean tiltGestures = true;

    public void setZoomControlsEnabled(boolean enabled) { this.zoomControls = enabled; }
    public void setCompassEnabled(boolean enabled) { this.compass = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { this.myLocationButton = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { this.zoomGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { this.rotateGestures = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { this.scrollGestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { this.tiltGestures = enabled; }
}
