package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told how a purchase of an issue or a subscription ended.
 */
public interface KioskKitPurchaseListener
{
    /**
     * SubscriptionPurchaseCompleter passes the subscription id as the second argument.
     */
    void onPurchaseCompleted(String productId, String issueOrSubscriptionId);

    void onPurchaseFailed(String productId, ConnectionError error, boolean clearPurchase);
}
