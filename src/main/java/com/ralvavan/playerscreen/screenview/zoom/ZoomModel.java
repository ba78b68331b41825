package com.ralvavan.playerscreen.screenview.zoom;

import android.graphics.Point;

/**
 * Where the page is drawn while zoomed: its top left corner on the screen (x, y), its size in
 * pixels (width, height), its scale, and the scale and centre of the pinch in progress.
 */
public class ZoomModel
{
    public float x;
    public float y;
    public float width;
    public float height;
    public float scale = 1f;
    public float pinchScale = 1f;
    public Point pinchCenter = new Point(0, 0);

    /**
     * Offset of a screen coordinate from the page's origin coordinate.
     */
    public static float toPageOffset(float pageOrigin, int screenCoordinate)
    {
        // For example, a page at x = -200 and a touch at 300 give 500.
        return screenCoordinate - pageOrigin;
    }
}
