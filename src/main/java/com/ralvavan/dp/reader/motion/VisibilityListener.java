package com.ralvavan.dp.reader.motion;

/**
 * The interface Visibility listener allow the observation of different state of the reading
 * experience : showed or hidden
 *
 */
public interface VisibilityListener {

    /**
     * Called to notify the listener that the Engine should be visible.
     *
     * The listener could for exemple use this notification to show its button/menu.
     */
    void onShow();

    /**
     * Called to notify the listener that the Engine should be hidden.
     *
     * The listener could for exemple use this notification to hide its button/menu.
     */
    void onHide();

}
