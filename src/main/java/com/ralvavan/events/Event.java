package com.ralvavan.events;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event owned by its sender: listeners added to it are notified, in the order they were
 * added, each time the sender dispatches it.
 *
 * @param <E> the type of the event data
 */
public class Event<E>
{
    /**
     * Dispatch iterates a snapshot, so listeners added or removed during a dispatch take effect
     * from the next one.
     */
    private final CopyOnWriteArrayList<EventListener<E>> _listeners = new CopyOnWriteArrayList<EventListener<E>>();

    public void add(EventListener<E> listener)
    {
        // addIfAbsent compares with equals, so an equal listener added twice is notified once.
        _listeners.addIfAbsent(listener);
    }

    public void remove(EventListener<E> listener)
    {
        _listeners.remove(listener);
    }

    public void dispatch(Object sender, E eventData)
    {
        for (EventListener<E> listener : _listeners)
        {
            // An exception from a listener ends the dispatch, and later listeners are not
            // notified.
            listener.onNotify(sender, eventData);
        }
    }
}
