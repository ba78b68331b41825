package com.ralvavan.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Listeners kept with the type they were added for.
 */
public class EventListenerList
{
    /**
     * The two lists are parallel: index i of each describes one entry, so they are always changed
     * together.
     */
    private final List<Class<?>> _types = new ArrayList<Class<?>>();
    private final List<Object> _listeners = new ArrayList<Object>();

    public synchronized <T> void add(Class<T> type, T listener)
    {
        if (listener != null)
        {
            this._types.add(type);
            this._listeners.add(listener);
        }
    }

    /**
     * Removes the last entry of that listener for that type.
     */
    public synchronized <T> void remove(Class<T> type, T listener)
    {
        for (int i = this._listeners.size() - 1; i >= 0; i--)
        {
            // Identity is compared, not equals. The same listener added twice needs two removes.
            if (this._types.get(i) == type && this._listeners.get(i) == listener)
            {
                this._types.remove(i);
                this._listeners.remove(i);
                return;
            }
        }
    }

    /**
     * @return a copy of the listeners added for the type, in the order they were added
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T[] getListeners(Class<T> type)
    {
        List<Object> found = new ArrayList<Object>();
        for (int i = 0; i < this._listeners.size(); i++)
        {
            if (this._types.get(i) == type)
            {
                found.add(this._listeners.get(i));
            }
        }
        // The array is made of the type itself, so callers get a real T[]. With no match it is
        // empty, not null.
        return found.toArray((T[]) Array.newInstance(type, found.size()));
    }
}
