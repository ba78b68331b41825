package com.ralvavan.dp.kioskwidgets.subscriptions;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its subscription listeners when the kiosk kit says the user's subscriptions changed.
 */
public class SubscriptionController implements KioskKitController.KioskKitSubscriptionsListener
{
    private final CopyOnWriteArrayList<SubscriptionListener> listeners = new CopyOnWriteArrayList<SubscriptionListener>();

    public SubscriptionController(Context context)
    {
        KioskKitController.getInstance(context).addKioskKitSubscriptionsListener(this);
    }

    public void addSubscriptionsListeners(SubscriptionListener listener)
    {
        this.listeners.addIfAbsent(listener);
    }

    /**
     * Stops hearing the kiosk kit and drops the listeners, once the screen that made it is gone.
     */
    public void release(Context context)
    {
        KioskKitController.getInstance(context).removeKioskKitSubscriptionsListener(this);
        this.listeners.clear();
    }

    @Override
    public void onSubscriptionsChanged()
    {
        for (SubscriptionListener listener : this.listeners)
        {
            listener.onSubscriptionsUpdated();
        }
    }
}
