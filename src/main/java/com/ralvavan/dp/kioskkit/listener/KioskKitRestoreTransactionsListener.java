/*
 * onTransactionRestoring reports progress as a current and a total count.
 * onAllTransactionsRetrieved delivers the final list along with any error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

/**
 * Follows the restore of the store purchases.
 */
public interface KioskKitRestoreTransactionsListener
{
    void onAllTransactionsRetrieved(List<TransactionData> transactions, ConnectionError error);

    void onTransactionRestoring(TransactionData data, int current, int total);
}
