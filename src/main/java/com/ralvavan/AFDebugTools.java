package com.ralvavan;

import android.app.Activity;

/**
 * Debug tools of the SDK.
 */
public final class AFDebugTools
{
    /**
     * Holds only nested types, so it is never instantiated.
     */
    private AFDebugTools()
    {
    }

    /**
     * Base of the SDK's full screen activities.
     */
    public static class ReportableActivity extends Activity
    {
    }
}
