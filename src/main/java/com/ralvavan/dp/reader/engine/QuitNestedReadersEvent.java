/*
 * Dispatch event that ReaderEngine publishes for the nested-quit action. Dispatching it calls
 * onQuitNestedReadersRequest on the listener it is given.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.events.DispatchEvent;

/**
 * Asks the registered listeners to quit the nested readers.
 */
final class QuitNestedReadersEvent extends DispatchEvent {

    /**
     * The publishing engine. dispatch does not read it.
     */
    final ReaderEngine engine;

    @SuppressWarnings("rawtypes")
	QuitNestedReadersEvent(ReaderEngine engine, Class dispatchToClass) {
        super(dispatchToClass);
        this.engine = engine;
    }

    @Override
    public void dispatch(Object listener) {
        ((QuitRequestListener)listener).onQuitNestedReadersRequest();
    }
}
