/*
 * Runnable that hands one login failure error to every listener registered on the controller, in
 * the iteration order of its controllerListeners, each call also receiving the controller.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;

class LoginFailedNotifier implements Runnable {
  final KioskKitController controller;
  
  final ConnectionError error;
  
  LoginFailedNotifier (KioskKitController controller, ConnectionError error) {
    this.controller = controller;
    this.error = error;
  }
  
  @Override
  public void run() {
    for (KioskKitControllerListener kioskKitControllerListener : this.controller.controllerListeners)
      kioskKitControllerListener.onLoginFailed(this.controller, this.error); 
  }
}
