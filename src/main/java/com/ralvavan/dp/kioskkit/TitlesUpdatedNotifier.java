/*
 * When run, calls onTitlesUpdated on every listener in the controller's titlesListeners and passes
 * the controller to each one.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;

class TitlesUpdatedNotifier implements Runnable {
  final KioskKitController controller;
  
  TitlesUpdatedNotifier (KioskKitController controller) {
    this.controller = controller;
  }
  
  @Override
  public void run() {
    for (KioskKitTitlesListener kioskKitTitlesListener : this.controller.titlesListeners)
      kioskKitTitlesListener.onTitlesUpdated(this.controller); 
  }
}
