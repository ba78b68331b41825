/*
 * Watches a view's touch events for two fingers that stay put for the platform's long-press time,
 * then reports the rectangle they span, cut to the view's bounds. onTouchEvent arms a delayed
 * runnable when the second finger lands. Moving past the touch slop, lifting a finger or adding a
 * third cancels it. The runnable, the rectangle and the tracking flag are shared state, all
 * touched on the main thread, where the handler posts.
 */
package com.ralvavan.utils.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Detects the clipping gesture: two fingers held still on the view for a long press. The
 * rectangle that they span, in the view's coordinates, is the area to clip.
 */
public class ClippingGestureDetector
{
    /**
     * Told of a clipping gesture.
     */
    public interface OnClippingGestureListener
    {
        void onClippingGesture(Rect clippingRect);
    }

    private final OnClippingGestureListener _listener;
    private final View _view;
    private final int _touchSlop;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * Start positions of the two fingers as x0, y0, x1, y1, taken when the second finger lands.
     */
    private final float[] _start = new float[4];
    private final Rect _rect = new Rect();
    private boolean _tracking;

    private final Runnable _longPress = new Runnable()
    {
        @Override
        public void run()
        {
            // Clearing the flag first makes onTouchEvent return false for the rest of this touch.
            ClippingGestureDetector.this._tracking = false;
            // A copy is handed out, so later updates of _rect do not change the listener's
            // rectangle.
            ClippingGestureDetector.this._listener.onClippingGesture(new Rect(ClippingGestureDetector.this._rect));
        }
    };

    public ClippingGestureDetector(Context context, OnClippingGestureListener listener, View view)
    {
        this._listener = listener;
        this._view = view;
        this._touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @return true while a clipping gesture is being tracked
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only exactly two fingers arm the gesture; a third finger landing stops it.
                if (event.getPointerCount() == 2)
                {
                    this._start[0] = event.getX(0);
                    this._start[1] = event.getY(0);
                    this._start[2] = event.getX(1);
                    this._start[3] = event.getY(1);
                    this.updateRect(event);
                    this._tracking = true;
                    this._handler.postDelayed(this._longPress, ViewConfiguration.getLongPressTimeout());
                }
                else
                {
                    this.stop();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this._tracking && event.getPointerCount() == 2)
                {
                    // Each finger is checked on each axis against its own start. With a slop of 16
                    // px, a 20 px drift of either finger cancels, while a 10 px drift only updates
                    // the rectangle.
                    if (Math.abs(event.getX(0) - this._start[0]) > this._touchSlop
                            || Math.abs(event.getY(0) - this._start[1]) > this._touchSlop
                            || Math.abs(event.getX(1) - this._start[2]) > this._touchSlop
                            || Math.abs(event.getY(1) - this._start[3]) > this._touchSlop)
                    {
                        this.stop();
                    }
                    else
                    {
                        this.updateRect(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.stop();
                break;
            default:
                break;
        }
        // The caller can use this as the consumed flag, keeping the events while a gesture is
        // armed.
        return this._tracking;
    }

    private void updateRect(MotionEvent event)
    {
        this._rect.set((int) Math.min(event.getX(0), event.getX(1)), (int) Math.min(event.getY(0), event.getY(1)),
                (int) Math.max(event.getX(0), event.getX(1)), (int) Math.max(event.getY(0), event.getY(1)));
        // Cuts the span to the view's own area, from (0, 0) to its width and height.
        this._rect.intersect(0, 0, this._view.getWidth(), this._view.getHeight());
    }

    private void stop()
    {
        this._tracking = false;
        // Removing the pending runnable keeps a cancelled press from firing later.
        this._handler.removeCallbacks(this._longPress);
    }
}
