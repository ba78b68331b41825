package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told how a localized push update ended.
 */
public interface KioskKitPushNotificationsUpdateListener
{
    /**
     * Success and failure arrive as separate calls.
     */
    void onPushNotificationsUpdateCompleted();

    void onPushNotificationsUpdateFailed(ConnectionError error);
}
