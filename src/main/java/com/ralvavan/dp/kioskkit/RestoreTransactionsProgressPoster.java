/*
 * Runnable that reports the progress of restoring one transaction to a single listener, passing
 * the transaction data with its current position and the total count as given.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.store.inapp.model.TransactionData;

class RestoreTransactionsProgressPoster implements Runnable {
  final KioskKitController controller;
  
  final KioskKitRestoreTransactionsListener kioskKitRestoreTransactionsListener;
  
  final TransactionData data;
  
  final int current;
  
  final int total;
  
  RestoreTransactionsProgressPoster (KioskKitController controller, KioskKitRestoreTransactionsListener listener, TransactionData data, int current, int total) {
    this.controller = controller;
    this.kioskKitRestoreTransactionsListener = listener;
    this.data = data;
    this.current = current;
    this.total = total;
  }
  
  @Override
  public void run() {
    // A null listener makes the run do nothing, so progress can be posted without first checking
    // for a listener.
    if (this.kioskKitRestoreTransactionsListener != null)
      this.kioskKitRestoreTransactionsListener.onTransactionRestoring(this.data, this.current, this.total); 
  }
}
