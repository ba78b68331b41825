package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.GestureHandler;

/**
 * Told by a {@link Pager} each time it settles on a screen.
 */
public interface ContentIndexController {

    /**
     * @param pager The pager that settled.
     * @param index The index of its current screen.
     * @param gestureHandler The gesture that caused the move, or null for a programmatic move.
     */
    void isAtIndex(Pager pager, int index, GestureHandler gestureHandler);
}
