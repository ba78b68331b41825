/*
 * Runnable that delivers one account-unlinked event: run hands the stored controller and error to
 * each listener in the controller's connectionListeners, in that collection's iteration order.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;

class AccountUnlinkedNotifier implements Runnable {
  final KioskKitController controller;
  
  final ConnectionError error;
  
  AccountUnlinkedNotifier (KioskKitController controller, ConnectionError error) {
    this.controller = controller;
    this.error = error;
  }
  
  @Override
  public void run() {
    for (KioskKitConnectionListener kioskKitConnectionListener : this.controller.connectionListeners)
      kioskKitConnectionListener.onAccountUnlinked(this.controller, this.error); 
  }
}
