package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

/**
 * A {@link ContextLoadedListener} that is also handed the touch event that waited for the context.
 */
public interface GestureDetectorContextLoadedListener extends ContextLoadedListener {
    /**
     * The event is the touch that waited for the context, to be handled now.
     */
    void onContextLoaded(DisplayContext context, MotionEvent event);
}
