package com.ralvavan.utils;

/**
 * Where a view that is added and removed with an animation stands.
 */
public enum DisplayStateType
{
    /**
     * ADDING and REMOVING hold while the animation runs; ADDED and REMOVED hold after it ends.
     */
    ADDING, ADDED, REMOVING, REMOVED
}
