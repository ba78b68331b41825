/*
 * Dispatch event that ReaderEngine publishes for a quit action. On dispatch, the listener is cast
 * to QuitRequestListener. It is asked to quit all readers only when the description is an
 * AveActionQuit whose shouldExitAll returns true. Any other description, whether an AveActionQuit
 * with the flag off or another action type, leads to onQuitCurrentReaderRequest.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionQuit;
import com.ralvavan.events.DispatchEvent;

/**
 * Published for a quit action: an {@link AveActionQuit} may ask to exit all readers,
 * any other description quits the current reader.
 */
final class QuitRequestEvent extends DispatchEvent {

    final ReaderEngine engine;
    /**
     * The action that triggered the quit. It is read at dispatch time to choose between quitting
     * all readers and quitting the current one.
     */
    final AveActionDescription description;


    @SuppressWarnings("rawtypes")
	QuitRequestEvent(ReaderEngine engine, Class dispatchToClass, AveActionDescription description) {
        super(dispatchToClass);
        this.engine = engine;
        this.description = description;
    }

    @Override
    public void dispatch(Object listener) {
        QuitRequestListener quitRequestlistener = (QuitRequestListener)listener;
        if (description instanceof AveActionQuit)
        {
            if (((AveActionQuit)description).shouldExitAll())
            {
                quitRequestlistener.onQuitAllReadersRequest();
            }
            else
            {
                quitRequestlistener.onQuitCurrentReaderRequest();
            }
        }
        else
        {
            quitRequestlistener.onQuitCurrentReaderRequest();
        }
    }
}
