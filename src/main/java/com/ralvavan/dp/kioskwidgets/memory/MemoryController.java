/*
 * Keeps listeners in a CopyOnWriteArrayList and, when notifyMemoryUpdateIssue is called, calls
 * each one on the calling thread. One instance is shared across the process; the context passed to
 * getInstance is not kept.
 */
package com.ralvavan.dp.kioskwidgets.memory;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the issues stored on the device changed (see notifyMemoryUpdateIssue).
 */
public class MemoryController
{
    private static MemoryController instance;

    /**
     * Each notify pass iterates over a snapshot, so a listener can remove itself during a callback
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<MemoryUpdateListener> listeners = new CopyOnWriteArrayList<MemoryUpdateListener>();

    /**
     * synchronized ensures that two threads making the first call get the same instance.
     */
    public static synchronized MemoryController getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MemoryController();
        }
        return instance;
    }

    public void addMemoryUpdateListener(MemoryUpdateListener listener)
    {
        // addIfAbsent ignores a listener that is already registered, so adding it twice still
        // gives one callback per notify.
        this.listeners.addIfAbsent(listener);
    }

    public void removeMemoryUpdateListener(MemoryUpdateListener listener)
    {
        this.listeners.remove(listener);
    }

    public void notifyMemoryUpdateIssue()
    {
        for (MemoryUpdateListener listener : this.listeners)
        {
            listener.onMemoryUpdateIssue();
        }
    }
}
