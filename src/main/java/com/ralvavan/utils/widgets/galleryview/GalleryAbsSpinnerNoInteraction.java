package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * GalleryAbsSpinner that ignores the touches it receives; its owner drives it with
 * simulateTouchEvent.
 */
public class GalleryAbsSpinnerNoInteraction extends GalleryAbsSpinner
{
    public GalleryAbsSpinnerNoInteraction(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Real touches are left unhandled and pass on to the parent.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Never intercepts, so the children keep their touches.
        return false;
    }

    /**
     * Handles the event as a real touch; returns whether the gallery used it.
     */
    public boolean simulateTouchEvent(MotionEvent event)
    {
        // Goes through GalleryAbsSpinner's handling, so settling and validation follow as for a
        // real touch.
        return super.onTouchEvent(event);
    }
}
