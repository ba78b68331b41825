package com.ralvavan.events;

/**
 * An event performed by {@link DispatchListenersManager} on every listener registered for
 * the interface given at construction. Used raw (dispatch(Object)) and generic.
 *
 * @param <T> the listener interface
 */
public abstract class DispatchEvent<T>
{
    protected final Class<T> dispatchToClass;

    /**
     * The class is the exact key listeners registered under; listeners registered under another
     * class, even a superinterface, are not called.
     */
    public DispatchEvent(Class<T> dispatchToClass)
    {
        this.dispatchToClass = dispatchToClass;
    }

    /**
     * @return the listener interface this event is performed on
     */
    public Class<T> getDispatchToClass()
    {
        return this.dispatchToClass;
    }

    /**
     * Called once for each registered listener of the interface.
     */
    public abstract void dispatch(T listener);
}
