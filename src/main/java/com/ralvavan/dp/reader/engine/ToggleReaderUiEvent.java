/*
 * Dispatch event that ReaderEngine publishes when the document has no side toolbar description.
 * Dispatching it calls toggleReaderUI on the ReaderUiListener it is given.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.ReaderUiListener;
import com.ralvavan.events.DispatchEvent;

/**
 * Asks the registered listeners to toggle the reader UI.
 */
final class ToggleReaderUiEvent extends DispatchEvent {

    /**
     * The publishing engine. dispatch does not read it.
     */
    final ReaderEngine engine;

    @SuppressWarnings("rawtypes")
	ToggleReaderUiEvent(ReaderEngine engine, Class dispatchToClass) {
        super(dispatchToClass);
        this.engine = engine;
    }

    @Override
    public void dispatch(Object listener) {
        ((ReaderUiListener)listener).toggleReaderUI();
    }
}
