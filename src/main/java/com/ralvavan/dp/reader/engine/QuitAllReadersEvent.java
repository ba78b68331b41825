/*
 * Dispatch event that ReaderEngine publishes to QuitRequestListener listeners. Dispatching it
 * calls onQuitAllReadersRequest on the listener it is given.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.events.DispatchEvent;

/**
 * Asks the registered listeners to quit all readers.
 */
final class QuitAllReadersEvent extends DispatchEvent {

    /**
     * The publishing engine. dispatch does not read it.
     */
    final ReaderEngine engine;


    @SuppressWarnings("rawtypes")
	QuitAllReadersEvent(ReaderEngine engine, Class dispatchToClass) {
        super(dispatchToClass);
        this.engine = engine;
    }

    @Override
    public void dispatch(Object listener) {
        ((QuitRequestListener)listener).onQuitAllReadersRequest();
    }
}
