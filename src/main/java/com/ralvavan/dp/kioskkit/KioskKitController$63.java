package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;

/**
 * Tells every titles listener that the titles were updated; no data is passed besides the
 * controller.
 */
class KioskKitController$63 implements Runnable {
  final KioskKitController this$0;
  
  KioskKitController$63 (KioskKitController this$0) {
    this.this$0 = this$0;
  }
  
  @Override
  public void run() {
    for (KioskKitTitlesListener kioskKitTitlesListener : this.this$0.titlesListeners)
      kioskKitTitlesListener.onTitlesUpdated(this.this$0); 
  }
}
