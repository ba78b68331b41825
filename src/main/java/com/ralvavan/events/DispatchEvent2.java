package com.ralvavan.events;

/**
 * An event with two parameters, performed by
 * {@link DispatchListenersManager#perform(DispatchEvent2, Object, Object)}.
 */
public abstract class DispatchEvent2<T, A, B>
{
    protected final Class<T> dispatchToClass;

    public DispatchEvent2(Class<T> dispatchToClass)
    {
        this.dispatchToClass = dispatchToClass;
    }

    public Class<T> getDispatchToClass()
    {
        return this.dispatchToClass;
    }

    /**
     * Called once per listener, with the same two parameters for every listener of one perform.
     */
    public abstract void dispatch(T listener, A param1, B param2);
}
