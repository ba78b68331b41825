package com.ralvavan.utils;

/**
 * Debug switches of the SDK.
 */
public final class Debug
{
    /** Whether the SDK logs its debug traces. */
    public static boolean LOGENABLED = false;

    /**
     * No instances are made; the class only holds the static switch.
     */
    private Debug()
    {
    }
}
