package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;

import com.ralvavan.store.push.notification.PushNotificationListener;
import com.ralvavan.store.push.notification.PushNotificationListenerCreator;

/**
 * Makes the {@link PushReceiver} of each incoming push; PushController registers it with the kiosk kit.
 */
public class PushReceiverCreator implements PushNotificationListenerCreator
{
    @Override
    public PushNotificationListener createPushNotificationListener(Context context)
    {
        // Each push gets a new receiver, so no state is shared between pushes.
        return new PushReceiver(context);
    }
}
