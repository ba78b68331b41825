package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;

/**
 * Tells every connection listener that the account was unlinked, passing the error along.
 */
class KioskKitController$58 implements Runnable {
  final KioskKitController this$0;
  
  final ConnectionError val$error;
  
  KioskKitController$58 (KioskKitController this$0, ConnectionError paramConnectionError) {
    this.this$0 = this$0;
    this.val$error = paramConnectionError;
  }
  
  @Override
  public void run() {
    // Iterates the live listener collection, so a listener added or removed during the loop
    // depends on that collection's iterator behavior.
    for (KioskKitConnectionListener kioskKitConnectionListener : this.this$0.connectionListeners)
      kioskKitConnectionListener.onAccountUnlinked(this.this$0, this.val$error); 
  }
}
