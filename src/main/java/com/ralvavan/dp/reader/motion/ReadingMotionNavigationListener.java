package com.ralvavan.dp.reader.motion;

/**
 * Told where guided navigation stands after each move: whether there is a reading motion before
 * and after the current one on the page, and whether the page can be zoomed in or out.
 */
public interface ReadingMotionNavigationListener {
    /**
     * The navigator calls this when a move ends or is stopped, and when a zoom starts. It never
     * calls it as a move starts.
     */
    void onReadingMotionNavigationStateChanged(boolean hasPrevious, boolean hasNext, boolean canZoomIn, boolean canZoomOut);
}
