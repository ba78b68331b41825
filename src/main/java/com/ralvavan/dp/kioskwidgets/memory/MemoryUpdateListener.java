package com.ralvavan.dp.kioskwidgets.memory;

/**
 * Told when the issues on the device storage changed.
 */
public interface MemoryUpdateListener
{
    /**
     * Called on whatever thread calls notifyMemoryUpdateIssue.
     */
    void onMemoryUpdateIssue();
}
