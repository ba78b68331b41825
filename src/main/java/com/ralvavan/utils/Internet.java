/*
 * Tells whether the device has a connected network by asking the platform's connectivity service
 * about its active network.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public final class Internet
{
    private Internet()
    {
    }

    /**
     * @return true when the device has a connected network
     */
    @SuppressWarnings("deprecation")
    public static boolean checkInternetConnection(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
        {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means no network is up, which counts as not connected.
        return info != null && info.isConnected();
    }
}
