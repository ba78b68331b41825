/*
 * Callbacks that follow the user's subscriptions, from single purchases to whole product lists.
 * SubscriptionController calls the no-argument onSubscriptionsUpdated each time the kiosk kit
 * reports a change; the overloads taking an id also carry the order id or the error of one
 * purchase.
 */
package com.ralvavan.dp.kioskwidgets.subscriptions;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Follows the subscriptions of the user: purchases, their failures and the changes of the lists.
 */
public interface SubscriptionListener
{
    /**
     * Gives the implementer the listener to tell when the user asks to buy a subscription product.
     */
    void setOnSubscriptionActionEventListener(SubscriptionActionEventListener listener);

    void onSubscriptionFailed(ConnectionError connectionError);

    void onSubscriptionSuccess();

    void onSubscriptionsUpdated();

    void onSubscriptionFailed(String id, ConnectionError connectionError);

    void onSubscriptionSuccess(String id, String orderID);

    void onSubscriptionsUpdated(List<Product> productList);

    void onUserSubscriptionsUpdated(List<Product> productList);

    void onSubscriptionsCanceled(String productId);

    void onSubscriptionFailedRegister(String id, ConnectionError connectionError);

    void onSubscriptionAlreadyBought(String id);
}
