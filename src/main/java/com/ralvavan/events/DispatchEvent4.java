package com.ralvavan.events;

/**
 * An event with four parameters, performed by
 * {@link DispatchListenersManager#perform(DispatchEvent4, Object, Object, Object, Object)}.
 */
public abstract class DispatchEvent4<T, A, B, C, D>
{
    protected final Class<T> dispatchToClass;

    public DispatchEvent4(Class<T> dispatchToClass)
    {
        this.dispatchToClass = dispatchToClass;
    }

    public Class<T> getDispatchToClass()
    {
        return this.dispatchToClass;
    }

    /**
     * Called once per listener, with the same four parameters for every listener of one perform.
     */
    public abstract void dispatch(T listener, A param1, B param2, C param3, D param4);
}
