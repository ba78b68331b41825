package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.model.Page;

/**
 * Makes the view laid over a page while it loads (a {@link PageProgressionOverlayView} for
 * instance).
 */
public interface OverlayFactory {
    /**
     * Called once for each page to make the view laid over it.
     */
    View createOverlay(Context context, Page page);
}
