package com.ralvavan.store.push.notification;

import com.ralvavan.store.push.model.PushData;

/**
 * Gets the push notifications that arrive for this app.
 */
public interface PushNotificationListener
{
    /**
     * Called with each incoming push, parsed into PushData.
     */
    void onPushNotificationReceived(PushData pushData);
}
