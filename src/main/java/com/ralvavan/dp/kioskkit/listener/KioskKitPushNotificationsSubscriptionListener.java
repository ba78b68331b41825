package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told how a push subscription (or channel update) ended.
 */
public interface KioskKitPushNotificationsSubscriptionListener
{
    /**
     * Called for both subscriptions and channel updates.
     */
    void onPushNotificationsSubscriptionCompleted();

    void onPushNotificationsSubscriptionFailed(ConnectionError error);
}
