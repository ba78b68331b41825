package com.ralvavan.store.push.notification;

import android.content.Context;

/**
 * Makes the listener of an incoming push; registered by class name so that a push finds it even when the app
 * was not running (see KioskKitController.addPushNotificationListenerCreator).
 */
public interface PushNotificationListenerCreator
{
    /**
     * Takes a Context, since the app may not have been running when the push came.
     */
    PushNotificationListener createPushNotificationListener(Context context);
}
