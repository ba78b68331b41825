/*
 * Dispatch event that ReaderEngine publishes when the document describes a side toolbar.
 * Dispatching it calls toggleSideToolbar on the SideToolbarController it is given.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.events.DispatchEvent;

/**
 * Asks the registered listeners to toggle the side toolbar.
 */
final class ToggleSideToolbarEvent extends DispatchEvent {

    /**
     * The publishing engine. dispatch does not read it.
     */
    final ReaderEngine engine;

    @SuppressWarnings("rawtypes")
	ToggleSideToolbarEvent(ReaderEngine engine, Class dispatchToClass) {
        super(dispatchToClass);
        this.engine = engine;
    }

    @Override
    public void dispatch(Object listener) {
        ((SideToolbarController)listener).toggleSideToolbar();
    }
}
