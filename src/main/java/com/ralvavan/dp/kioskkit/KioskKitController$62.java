package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;

import java.util.List;

/**
 * Gives every controller listener the list of issues whose data may now be removed.
 */
class KioskKitController$62 implements Runnable {
  final KioskKitController this$0;
  
  final List val$issues;
  
  KioskKitController$62 (KioskKitController this$0, List paramList) {
    this.this$0 = this$0;
    this.val$issues = paramList;
  }
  
  @Override
  public void run() {
    for (KioskKitControllerListener kioskKitControllerListener : this.this$0.controllerListeners)
      kioskKitControllerListener.canRemoveDataForIssue(this.val$issues); 
  }
}
