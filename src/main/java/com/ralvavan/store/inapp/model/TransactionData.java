package com.ralvavan.store.inapp.model;

import java.io.Serializable;

/**
 * One purchase that the app store billing holds for this user: the product bought and its receipt.
 */
public class TransactionData implements Serializable
{
    /**
     * A fixed UID keeps serialized purchases readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final String productId;

    private final String receipt;

    public TransactionData(String productId, String receipt)
    {
        this.productId = productId;
        this.receipt = receipt;
    }

    public String getProductId()
    {
        return this.productId;
    }

    public String getReceipt()
    {
        return this.receipt;
    }
}
