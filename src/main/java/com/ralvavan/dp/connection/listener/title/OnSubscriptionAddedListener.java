package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told when the store server has (or has not) registered a bought subscription to a title.
 */
public interface OnSubscriptionAddedListener
{
    /**
     * As with issues, an error of type NoError means success.
     */
    void onSubscriptionAdded(String titleId, String subscriptionId, ConnectionError error, String productId);
}
