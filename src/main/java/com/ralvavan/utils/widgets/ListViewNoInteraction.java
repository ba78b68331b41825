package com.ralvavan.utils.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that ignores the touches it receives; its owner drives it with simulateTouchEvent.
 */
public class ListViewNoInteraction extends ListView
{
    public ListViewNoInteraction(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Both handlers return false, so real touches never scroll the list or press a row.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return false;
    }

    /**
     * Handles the event as a real touch; returns whether the list used it.
     */
    public boolean simulateTouchEvent(MotionEvent event)
    {
        // Goes straight to ListView's handler, past the override above.
        return super.onTouchEvent(event);
    }
}
