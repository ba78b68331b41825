package com.ralvavan.dp.reader.engine;

/**
 * Listener notified when an element is shown or hidden.
 */
public interface VisibilityListener {
    /**
     * The element just opened.
     */
    public void onShow();
    
    /**
     * The element just closed.
     */
    public void onHide();
}
