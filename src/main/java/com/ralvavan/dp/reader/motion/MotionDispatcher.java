package com.ralvavan.dp.reader.motion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
* MotionDispatcher holds the reading state and dispatches motions to the registered listeners.
*/
public final class MotionDispatcher
{
    /**
     * Motions that should get animated
     */
    public List<ReadingMotion> motions = new ArrayList<ReadingMotion>();

    /**
     * Registered listeners
     */
    public CopyOnWriteArrayList<MotionListener> listeners = new CopyOnWriteArrayList<MotionListener>();

    /**
     * Reader's current viewport
     */
    public Constants.Rect visibleRect = new Constants.Rect();

    /**
     * Reader's current page rect
     */
    public Constants.Rect pageRect = new Constants.Rect();

    /**
     * Current state of the page
     */
    public int state;

    /**
     * Zoom level to apply for the page
     */
    public Constants.Rect zoomRect = new Constants.Rect();

    /**
     * Container of this reading experience
     */
    public LayoutContainer container;

    /**
     * Builds one MotionInfo and passes that same instance to every listener, so a change made by
     * one listener is seen by the next.
     */
    public final void dispatch(final LayoutContainer container, final Constants.Point point, final int index, final int
                               offset, final ReadingMotion motion, final boolean animated)
    {
        // Dispatch
        if (this.listeners != null && this.listeners.size() > 0)
        {
            // Nothing is allocated when there are no listeners.
            MotionInfo info = new MotionInfo(container);
            info.point = point;
            info.index = index;
            info.offset = offset;
            info.animated = animated;
            info.motion = motion;

            // CopyOnWriteArrayList iterates over a snapshot, so listeners can be added or removed
            // during dispatch without ConcurrentModificationException.
            for (MotionListener listener : this.listeners)
            {
                // Null entries are skipped because the list accepts null elements.
                if (listener != null)
                {
                    listener.onMotion(info);
                }
            }
        }
    }
}
