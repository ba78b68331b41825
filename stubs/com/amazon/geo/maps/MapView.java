/*
 * Stand-in for the Amazon Maps API (not on this machine): a view that draws its map plainly - a
 * background colour (street or satellite) and its overlays.
 */
package com.amazon.geo.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 2;
    private boolean satellite;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);

    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return this.controller;
    }

    public Projection getProjection() {
        return this.projection;
    }

    public List<Overlay> getOverlays() {
        return this.overlays;
    }

    public GeoPoint getMapCenter() {
        return this.center;
    }

    public int getZoomLevel() {
        return this.zoom;
    }

    public void setSatellite(boolean satellite) {
        this.satellite = satellite;
        invalidate();
    }

    /**
     * Does nothing in this stub; the library's MapView shows or hides its built-in zoom controls
     * here.
     */
    public void setBuiltInZoomControls(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(this.satellite ? Color.rgb(40, 60, 40) : Color.rgb(230, 228, 220));
        for (Overlay overlay : this.overlays) {
            overlay.draw(canvas, this, false);
        }
    }
}
