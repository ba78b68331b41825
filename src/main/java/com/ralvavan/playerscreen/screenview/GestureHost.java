/*
 * Feeds touch events to a ScaleGestureDetector and relays its pinch callbacks to a
 * GestureListener. Each event is kept before the detector sees it, so a pinch that begins can
 * report the exact positions of the first two fingers.
 */
package com.ralvavan.playerscreen.screenview;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns two-finger touches into pinch gestures for a GestureListener.
 */
public class GestureHost implements ScaleGestureDetector.OnScaleGestureListener
{
    /**
     * Hears a pinch: its two fingers at the start, each step's scale factor and focus, its end.
     */
    public interface GestureListener
    {
        void onGestureBegin(Point p1, Point p2);

        void onGestureScale(float scale, float focusX, float focusY);

        void onGestureEnd();
    }

    private final ScaleGestureDetector _detector;
    private final GestureListener _listener;
    private MotionEvent _event;

    public GestureHost(Context context, GestureListener listener)
    {
        _detector = new ScaleGestureDetector(context, this);
        _listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Stored first, because the detector calls onScaleBegin from within its own onTouchEvent,
        // and onScaleBegin reads this event.
        _event = event;
        return _detector.onTouchEvent(event);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // Returning false drops this gesture, so no onScale or onScaleEnd follows a begin that the
        // listener never saw.
        if (_event == null || _event.getPointerCount() < 2)
        {
            return false;
        }
        _listener.onGestureBegin(new Point((int) _event.getX(0), (int) _event.getY(0)), new Point((int) _event.getX(1), (int) _event.getY(1)));
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        // The factor is relative to the previous step, not to the pinch start: two steps of 1.1
        // zoom 1.21 in total.
        _listener.onGestureScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        _listener.onGestureEnd();
    }
}
