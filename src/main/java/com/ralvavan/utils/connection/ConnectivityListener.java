package com.ralvavan.utils.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Internet;

/**
 * Receives the platform's connectivity changes and performs them on the
 * {@link OnConnectivityChangedListener}s registered with the {@link DispatchListenersManager}.
 */
public class ConnectivityListener extends BroadcastReceiver
{
    /**
     * Told whether the device is connected, each time that may have changed.
     */
    public interface OnConnectivityChangedListener
    {
        void onConnectivityChanged(boolean connected);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Checked once, so every listener gets the same value; final so the event below can read
        // it.
        final boolean connected = Internet.checkInternetConnection(context);
        // Each listener registered for OnConnectivityChangedListener is handed this value.
        DispatchListenersManager.getInstance().perform(
                new DispatchEvent<OnConnectivityChangedListener>(OnConnectivityChangedListener.class)
                {
                    @Override
                    public void dispatch(OnConnectivityChangedListener listener)
                    {
                        listener.onConnectivityChanged(connected);
                    }
                });
    }
}
