package com.ralvavan.dp.reader;

/**
 * Debug switches of the reader.
 */
public final class DebugFlags
{
    /**
     * When true, the reader bars get the debug panel (DebugBar items).
     */
    public static boolean enabled = false;

    /**
     * No instances; the flag is read and set through the class.
     */
    private DebugFlags()
    {
    }
}
