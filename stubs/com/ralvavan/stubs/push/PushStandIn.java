package com.ralvavan.stubs.push;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.store.push.model.PushData;

import java.util.Map;

/**
 * A stand-in for the platform push service, which is not here: it delivers a push payload (the keys of
 * {@link PushData}) to the app as the service would, through the kiosk kit's registered push listeners. The
 * registration itself goes to the store server (stand-in).
 */
public final class PushStandIn
{
    private PushStandIn()
    {
    }

    public static void deliver(Context context, Map<String, ?> payload)
    {
        KioskKitController.getInstance(context).onPushNotificationReceived(new PushData(payload));
    }
}
