package com.ralvavan.dp.reader.motion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Value holder filled field by field by MotionDispatcher; only container is set at construction.
 */
public final class MotionInfo {

    /**
     * Container's origin
     */
    public Constants.Point point;

    /**
     * Drawable's local index
     */
    public int index;

    /**
     * Drawable's index in engine
     */
    int offset;

    /**
     * Is drawable animated
     */
    public boolean animated;

    /**
     * Drawable's internal motion
     */
    public ReadingMotion motion;

    /**
     * Owner Container
     */
    public LayoutContainer container;

    /**
     * Every other field stays at its default until the dispatcher assigns it.
     */
    public MotionInfo(final LayoutContainer container)
    {
        this.container = container;
    }
}
