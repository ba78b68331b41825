package com.ralvavan.events;

/**
 * Listens to an {@link Event}.
 *
 * @param <E> the type of the event data
 */
public interface EventListener<E>
{
    /**
     * sender is whatever object was passed to Event.dispatch; Event does not check it.
     */
    void onNotify(Object sender, E eventData);
}
