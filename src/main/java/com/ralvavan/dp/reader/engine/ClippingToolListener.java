package com.ralvavan.dp.reader.engine;

import android.graphics.Rect;

/**
 * Told, through the DispatchListenersManager, when the user drew a clipping rect on the page.
 */
public interface ClippingToolListener {
    /**
     * Only the rect is passed.
     */
    void requestClippingTool(Rect clippingRect);
}
