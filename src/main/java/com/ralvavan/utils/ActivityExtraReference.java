package com.ralvavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects that cannot go into an Intent (managers, views' data) to an activity about to be
 * started: the starter puts them under the activity class, the activity reads them back.
 */
public final class ActivityExtraReference
{
    private static ActivityExtraReference sInstance;

    /**
     * One set per activity class: a second put before the read replaces the first. Reading does
     * not remove, so entries stay until replaced.
     */
    private final Map<Class<?>, Object[]> _extras = new HashMap<Class<?>, Object[]>();

    private ActivityExtraReference()
    {
    }

    public static synchronized ActivityExtraReference getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ActivityExtraReference();
        }
        return sInstance;
    }

    /**
     * Replaces the extras kept for the activity class.
     */
    public synchronized void putExtras(Class<?> activityClass, Object... extras)
    {
        // An empty call stores an empty array, and getExtra then returns null.
        this._extras.put(activityClass, extras);
    }

    /**
     * @return the extras put for the activity class, or null
     */
    public synchronized Object[] getExtras(Class<?> activityClass)
    {
        return this._extras.get(activityClass);
    }

    /**
     * @return the first extra put for the activity class, or null
     */
    public synchronized Object getExtra(Class<?> activityClass)
    {
        Object[] extras = this._extras.get(activityClass);
        return extras != null && extras.length > 0 ? extras[0] : null;
    }
}
