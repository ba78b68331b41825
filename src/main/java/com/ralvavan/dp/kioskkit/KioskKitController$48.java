package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;

import java.util.List;

/**
 * Passes the full restore result to the listener, if one is set.
 */
class KioskKitController$48 implements Runnable {
  final KioskKitController this$0;
  
  final KioskKitRestoreTransactionsListener val$kioskKitRestoreTransactionsListener;
  
  final List val$transactions;
  
  final ConnectionError val$error;
  
  KioskKitController$48 (KioskKitController this$0, KioskKitRestoreTransactionsListener paramKioskKitRestoreTransactionsListener, List paramList, ConnectionError paramConnectionError) {
    this.this$0 = this$0;
    this.val$kioskKitRestoreTransactionsListener = paramKioskKitRestoreTransactionsListener;
    this.val$transactions = paramList;
    this.val$error = paramConnectionError;
  }
  
  @Override
  public void run() {
    // A null listener makes this a no-op; the transaction list and error are passed on unchanged.
    if (this.val$kioskKitRestoreTransactionsListener != null)
      this.val$kioskKitRestoreTransactionsListener.onAllTransactionsRetrieved(this.val$transactions, this.val$error); 
  }
}
