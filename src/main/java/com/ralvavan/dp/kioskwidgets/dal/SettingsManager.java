package com.ralvavan.dp.kioskwidgets.dal;

import android.content.Context;

/**
 * Keeps the hash of each downloaded source, for the reader's integrity check.
 */
public class SettingsManager
{
    private static final String PREFS = "KioskWidgetIssueHashes";

    /**
     * @param hash the hash, or "" or null to forget it
     */
    public static void addIssueHash(Context context, String issueId, String sourceId, String hash)
    {
        // The key is the issue id and source id joined by an underscore, e.g. "12_3". apply()
        // writes in the background and returns at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(issueId + "_" + sourceId, hash).apply();
    }
}
