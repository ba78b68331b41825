package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.store.inapp.model.TransactionData;

/**
 * Reports progress on one restored transaction to the listener, if one is set.
 */
class KioskKitController$50 implements Runnable {
  final KioskKitController this$0;
  
  final KioskKitRestoreTransactionsListener val$kioskKitRestoreTransactionsListener;
  
  final TransactionData val$data;
  
  final int val$current;
  
  final int val$total;
  
  KioskKitController$50 (KioskKitController this$0, KioskKitRestoreTransactionsListener paramKioskKitRestoreTransactionsListener, TransactionData paramTransactionData, int paramInt1, int paramInt2) {
    this.this$0 = this$0;
    this.val$kioskKitRestoreTransactionsListener = paramKioskKitRestoreTransactionsListener;
    this.val$data = paramTransactionData;
    this.val$current = paramInt1;
    this.val$total = paramInt2;
  }
  
  @Override
  public void run() {
    // current and total are forwarded exactly as captured; nothing here checks that current is
    // within total.
    if (this.val$kioskKitRestoreTransactionsListener != null)
      this.val$kioskKitRestoreTransactionsListener.onTransactionRestoring(this.val$data, this.val$current, this.val$total); 
  }
}
