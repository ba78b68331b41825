/*
 * Stand-in for the Google Maps Android API v2 (not on this machine): a view that draws its map
 * plainly - a background colour per map type and the markers as dots placed by Web Mercator
 * projection around the camera.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        this.map = new GoogleMap(this);
        setWillNotDraw(false);
    }

    public GoogleMap getMap() {
        return this.map;
    }

    /**
     * This and the next three lifecycle methods do nothing here; the Maps API's MapView needs them
     * forwarded to create, resume, pause and free its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (this.map.getMapType()) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                canvas.drawColor(Color.rgb(40, 60, 40));
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                canvas.drawColor(Color.rgb(220, 210, 170));
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                canvas.drawColor(Color.rgb(70, 90, 70));
                break;
            default:
                canvas.drawColor(Color.rgb(230, 228, 220));
                break;
        }
        CameraPosition camera = this.map.getCameraPosition();
        double worldSize = 256 * Math.pow(2, camera.zoom);
        double cx = projectX(camera.target.longitude, worldSize);
        double cy = projectY(camera.target.latitude, worldSize);
        for (Marker marker : this.map.markers) {
            float x = (float) (getWidth() / 2 + projectX(marker.getPosition().longitude, worldSize) - cx);
            float y = (float) (getHeight() / 2 + projectY(marker.getPosition().latitude, worldSize) - cy);
            this.paint.setColor(marker.getColor());
            canvas.drawCircle(x, y, 10, this.paint);
        }
    }

    private static double projectX(double longitude, double worldSize) {
        return (longitude + 180) / 360 * worldSize;
    }

    private static double projectY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
