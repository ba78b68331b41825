package com.ralvavan.utils.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Intent helpers.
 */
public final class IntentSupport
{
    private IntentSupport()
    {
    }

    /**
     * @return true when an activity of the device can handle the intent
     */
    public static boolean isIntentAvailable(Context context, Intent intent)
    {
        // MATCH_DEFAULT_ONLY counts only activities that take CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
