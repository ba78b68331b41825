package com.ralvavan.events;

/**
 * An event with one parameter, performed by {@link DispatchListenersManager#perform(DispatchEvent1, Object)}.
 */
public abstract class DispatchEvent1<T, A>
{
    protected final Class<T> dispatchToClass;

    public DispatchEvent1(Class<T> dispatchToClass)
    {
        this.dispatchToClass = dispatchToClass;
    }

    public Class<T> getDispatchToClass()
    {
        return this.dispatchToClass;
    }

    /**
     * Called once per listener, with the same param1 for every listener of one perform.
     */
    public abstract void dispatch(T listener, A param1);
}
