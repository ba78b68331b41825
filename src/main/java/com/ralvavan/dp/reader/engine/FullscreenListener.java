package com.ralvavan.dp.reader.engine;

/**
 * Told, through the DispatchListenersManager, when a page element opens full screen.
 */
public interface FullscreenListener {
    /**
     * Called once a page element has opened full screen; the call does not say which element.
     */
    void onLEStartFullscreen();
}
