/*
 * Two callbacks end a push unsubscription: one takes no arguments, and the other carries the
 * ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told how a push unsubscription ended.
 */
public interface KioskKitPushNotificationsUnsubscriptionListener
{
    void onPushNotificationsUnsubscriptionCompleted();

    void onPushNotificationsUnsubscriptionFailed(ConnectionError error);
}
