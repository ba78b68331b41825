/*
 * Carries the outcome of a purchase restore and, when run, hands it to the restore listener. The
 * transactions and the error go through together in one call. A null listener makes run do
 * nothing.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;

import java.util.List;

class RestoreTransactionsResultPoster implements Runnable {
  final KioskKitController controller;
  
  final KioskKitRestoreTransactionsListener kioskKitRestoreTransactionsListener;
  
  /**
   * Raw list, handed unchanged to onAllTransactionsRetrieved.
   */
  final List transactions;
  
  final ConnectionError error;
  
  RestoreTransactionsResultPoster (KioskKitController controller, KioskKitRestoreTransactionsListener listener, List transactions, ConnectionError error) {
    this.controller = controller;
    this.kioskKitRestoreTransactionsListener = listener;
    this.transactions = transactions;
    this.error = error;
  }
  
  @Override
  public void run() {
    // The guard lets the poster be built for a restore started without a listener.
    if (this.kioskKitRestoreTransactionsListener != null)
      this.kioskKitRestoreTransactionsListener.onAllTransactionsRetrieved(this.transactions, this.error); 
  }
}
