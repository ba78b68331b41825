package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;

/**
 * Tells every controller listener that login failed, passing the controller and the error.
 */
class KioskKitController$60 implements Runnable {
  final KioskKitController this$0;
  
  final ConnectionError val$error;
  
  KioskKitController$60 (KioskKitController this$0, ConnectionError paramConnectionError) {
    this.this$0 = this$0;
    this.val$error = paramConnectionError;
  }
  
  @Override
  public void run() {
    for (KioskKitControllerListener kioskKitControllerListener : this.this$0.controllerListeners)
      kioskKitControllerListener.onLoginFailed(this.this$0, this.val$error); 
  }
}
