package com.ralvavan.dp.kioskwidgets.subscriptions;

import com.ralvavan.dp.kioskkit.model.Product;

/**
 * Told when the user asks to buy a subscription product.
 */
public interface SubscriptionActionEventListener
{
    void onSubscriptionAction(Product product);
}
